/*
 * Handles the manual setup button of the WiFi failure dialog by logging the choice and switching
 * from the automatic connection to the manual setup screen.
 */
package com.renlario.juicebox.wifiSetup;

import android.content.DialogInterface;

import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.system.DeviceRequestQueue;

class ManualSetupClickListener implements android.content.DialogInterface.OnClickListener {

    private final FailureDialogRunnable runnable;

    ManualSetupClickListener(final FailureDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLogger.logWiConnectInfo("User choose to manually setup");
        // The queue shutdown and the switch happen only when the fragment still has an activity to
        // start from.
        if (runnable.fragment.isAdded() && runnable.fragment.getActivity() != null) {
            DeviceRequestQueue.shutdown();
            WifiSetupHelper.getInstance().startManualSetup(runnable.fragment.getActivity());
        }
    }
}
