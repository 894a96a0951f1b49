/*
 * Sets the presenter field of a ScheduleActivity for the component.
 */
package com.renlario.juicebox.schedule;

public final class ScheduleActivityMembersInjector {

	public static void injectPresenter(ScheduleActivity instance, SchedulePresenter presenter) {
		instance.presenter = presenter;
	}
}
