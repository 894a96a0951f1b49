/*
 * Operations the schedule presenter uses to drive the schedule screen, including the two switch
 * states it reads and row visibility by tag text.
 */
package com.renlario.juicebox.schedule;

import com.renlario.juicebox.LoadingView;
import com.renlario.juicebox.model.ChargeSchedule;

public interface ScheduleView extends LoadingView<SchedulePresenter> {
	void refreshMenu();
	boolean isTouSwitchChecked();
	void showProjectError();
	void showSchedule(ChargeSchedule schedule);
	void setRowVisibility(String rowName, boolean isVisible);
	void showCurrentBoxTime(boolean checked);
	void showOnStateDescription();
	void setStateDescription(boolean isOn);
	void showContent();
	void setTouSwitch(boolean isChecked);
	void hideChargeByAndHeader();

    boolean isTouEnabled();
}
