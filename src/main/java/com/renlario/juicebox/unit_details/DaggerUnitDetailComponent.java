/*
 * Wires a UnitDetailFragment to a side menu: the Builder takes a BoxMenuProvider, and each
 * onFragmentAttached call makes a new menu from it and injects it into the fragment.
 */
package com.renlario.juicebox.unit_details;

import dagger.internal.Preconditions;

public final class DaggerUnitDetailComponent implements FragmentListener {
    private final BoxMenuProvider module;

    public static Builder builder() {
        return new Builder();
    }

    private UnitDetailFragment injectFragment(UnitDetailFragment instance) {
        UnitDetailFragmentMembersInjector.injectSideMenu(instance, SideMenuFactory.provideSideMenu(this.module));
        return instance;
    }

    private DaggerUnitDetailComponent(BoxMenuProvider module) {
        this.module = module;
    }

    @Override
    public void onFragmentAttached(UnitDetailFragment fragment) {
        this.injectFragment(fragment);
    }

    public static final class Builder {
        private BoxMenuProvider module;

        public Builder boxMenuModule(BoxMenuProvider boxMenuModule) {
            // Rejects a null provider at once with a NullPointerException.
            Preconditions.checkNotNull(boxMenuModule);
            this.module = (BoxMenuProvider)boxMenuModule;
            return this;
        }

        private Builder() {
        }

        public FragmentListener build() {
            // build fails if boxMenuModule was never called, so the component always holds a
            // provider.
            Preconditions.checkBuilderRequirement(this.module, BoxMenuProvider.class);
            return new DaggerUnitDetailComponent(this.module);
        }
    }
}
