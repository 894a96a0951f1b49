/*
 * Dagger-style component that gives a ScheduleActivity its presenter. Callers get a builder, set a
 * ScheduleModule and build. Injecting asks SchedulePresenterFactory for a presenter from that
 * module and stores it in the activity, so each inject builds a new presenter.
 */
package com.renlario.juicebox.schedule;

import dagger.internal.Preconditions;

public final class ScheduleComponent implements ScheduleActivityInjector {

	private final ScheduleModule module;

	public static ScheduleComponentBuilder builder() {
		return new ScheduleComponentBuilder();
	}

	private ScheduleActivity injectScheduleActivity(ScheduleActivity activity) {
		// The presenter is created fresh from the module on each call and then stored in the
		// activity.
		ScheduleActivityMembersInjector.injectPresenter(activity, SchedulePresenterFactory.providePresenter(module));
		return activity;
	}

	private ScheduleComponent(ScheduleModule module) {
		this.module = module;
	}

	@Override
	public void inject(ScheduleActivity scheduleActivity) {
		injectScheduleActivity(scheduleActivity);
	}

	public static final class ScheduleComponentBuilder {

		private ScheduleModule module;

		public ScheduleComponentBuilder setModule(ScheduleModule module) {
			Preconditions.checkNotNull(module);
			this.module = module;
			return this;
		}

		private ScheduleComponentBuilder() {
		}

		public ScheduleActivityInjector build() {
			// Building without a module fails here, and setModule rejects null.
			Preconditions.checkBuilderRequirement(module, ScheduleModule.class);
			return new ScheduleComponent(module);
		}
	}
}
