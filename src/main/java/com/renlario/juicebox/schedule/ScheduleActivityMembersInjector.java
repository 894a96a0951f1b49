package com.renlario.juicebox.schedule;

import dagger.MembersInjector;

public final class ScheduleActivityMembersInjector implements MembersInjector<ScheduleActivity> {

	/**
	 * Writes the field directly and replaces any earlier presenter.
	 */
	public static void injectPresenter(ScheduleActivity instance, SchedulePresenter presenter) {
		instance.presenter = presenter;
	}
}
