/*
 * Interface for the component that fills in a ScheduleActivity's dependencies.
 */
package com.renlario.juicebox.schedule;

public interface ScheduleActivityInjector {
	void inject(ScheduleActivity scheduleActivity);
}
