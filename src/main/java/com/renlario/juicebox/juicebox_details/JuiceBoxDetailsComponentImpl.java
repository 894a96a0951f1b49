/*
 * Hand-written injection for the details screen. The builder collects a module and an application
 * component, and build checks that both were set. inject then asks the module for a presenter
 * through the factory and stores it on the activity through the members injector. Each inject call
 * creates a new presenter from the same module.
 */
package com.renlario.juicebox.juicebox_details;

import com.renlario.juicebox.AppComponent;

import dagger.internal.Preconditions;

public final class JuiceBoxDetailsComponentImpl implements JuiceBoxDetailsComponent {
  private final JuiceBoxDetailsModule module;
  
  private JuiceBoxDetailsComponentImpl(JuiceBoxDetailsModule module, AppComponent appComponent) {
    this.module = module;
  }
  
  public static Builder builder() {
    return new Builder();
  }
  
  /**
   * Returns the same activity it was given, after its presenter field has been assigned.
   */
  private JuiceBoxDetailsActivity injectActivity(JuiceBoxDetailsActivity activity) {
    JuiceBoxDetailsActivityMembersInjector.injectPresenter(activity, JuiceBoxDetailsPresenterFactory.providePresenter(this.module));
    return activity;
  }
  
  @Override
  public void inject(JuiceBoxDetailsActivity activity) {
    injectActivity(activity);
  }
  
  public static final class Builder {
    private AppComponent applicationComponent;
    
    private JuiceBoxDetailsModule module;
    
    private Builder() {
    }
    
    /**
     * Throws through Preconditions if either setter was never called; the setters already reject
     * null, so both fields are set here.
     */
    public JuiceBoxDetailsComponent build() {
      Preconditions.checkBuilderRequirement(this.module, JuiceBoxDetailsModule.class);
      Preconditions.checkBuilderRequirement(this.applicationComponent, AppComponent.class);
      return new JuiceBoxDetailsComponentImpl(this.module, this.applicationComponent);
    }
    
    public Builder setApplicationComponent(AppComponent appComponent) {
      this.applicationComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
    
    public Builder setModule(JuiceBoxDetailsModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
