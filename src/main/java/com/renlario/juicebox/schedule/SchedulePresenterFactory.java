/*
 * Asks the module for a presenter and fails rather than return null.
 */
package com.renlario.juicebox.schedule;

import dagger.internal.Preconditions;

public final class SchedulePresenterFactory {

	public static SchedulePresenter providePresenter(ScheduleModule instance) {
		SchedulePresenter provided = instance.providePresenter();
		Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
		return provided;
	}
}
