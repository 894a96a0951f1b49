package com.renlario.juicebox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.renlario.juicebox.model.BoxManager;
import com.renlario.ui.AlertDialogs;

public class CleanStartHelper {
	
	/**
	 * Removes all cached data from the application.
	 */
	static void resetAppData() {
		// Clears stored data and removes every garage, but does not leave the current screen.
		clearAppState();
	}

	/**
	 * Clears stored data and removes all garages
	 */
	private static void clearAppState() {	
		JuiceBoxApp.getStorage().clear();
		deleteAllGarages();
	}

	private static void deleteAllGarages() {
		BoxManager manager = JuiceBoxApp.getBoxes();
		// Removes the current first box on each pass until the manager reports none left.
		while(manager.getBoxCount() > 0) {
			manager.removeBox(manager.getBox(0).getId());
		}		
	}
	
	/**
	 * Shows alert to tell user all data will be lost on this device.
	 * 
	 * @param activity Current activity
	 */
	public static void confirmCleanStart(final Activity activity) {
		AlertDialogs.newAlertDialog(activity, R.string.alert_title_warning, R.string.alert_clean_start)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs only on OK; Cancel just closes the warning.
						resetAppData();
						restartToStart(activity);
					}
				}).setNegativeButton(android.R.string.cancel, null)
				.show();
	}
	
	/**
	 * Clears stored data and relaunches the start activity.
	 * @param activity Currently active activity
	 */
	public static void restartToStart(Activity activity) {
		// Unlike resetAppData, this clears storage but keeps the garages.
		JuiceBoxApp.getStorage().clear();
		// CLEAR_TOP drops any activities above an existing StartActivity; finish also closes the
		// current one.
		activity.startActivity(new Intent(activity, StartActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.finish();
	}
}
