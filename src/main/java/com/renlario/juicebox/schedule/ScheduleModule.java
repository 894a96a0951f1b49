/*
 * Holds the schedule view and the charger, and builds a SchedulePresenterImpl for them on request.
 */
package com.renlario.juicebox.schedule;

import com.renlario.juicebox.model.Charger;

public class ScheduleModule {
	private ScheduleView view;
	private Charger box;

	public ScheduleModule(ScheduleView scheduleView, Charger box) {
		this.view = scheduleView;
		this.box = box;
	}

	SchedulePresenter providePresenter() {
		return new SchedulePresenterImpl(view, box);
	}
}
