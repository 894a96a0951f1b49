/*
 * Presenter contract for the schedule screen; the attach and detach of its ScheduleView come from
 * BasePresenter.
 */
package com.renlario.juicebox.schedule;

import com.renlario.juicebox.BasePresenter;
import com.renlario.juicebox.model.ChargeSchedule;

public interface SchedulePresenter extends BasePresenter<ScheduleView> {
	void showCurrentBoxTime(boolean checked);
	void showSchedule(ChargeSchedule schedule);
	void loadSchedule(ChargeSchedule schedule);
	void showContent();
}
