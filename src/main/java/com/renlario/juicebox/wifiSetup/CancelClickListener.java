/*
 * Handles the cancel button of the WiFi failure dialog: it logs the choice, cancels the dialog,
 * shuts down the shared device request queue, then closes the screen.
 */
package com.renlario.juicebox.wifiSetup;

import android.content.DialogInterface;

import com.renlario.juicebox.util.AppLogger;
import com.renlario.juicebox.util.system.DeviceRequestQueue;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {

    private final FailureDialogRunnable runnable;

    CancelClickListener(FailureDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLogger.logWiConnectInfo("User choose to cancel");
        dialog.cancel();
        DeviceRequestQueue.shutdown();
        // Finishing needs the fragment to still be attached, since a detached fragment has no
        // activity to close.
        if (runnable.fragment.isAdded() && runnable.fragment.getActivity() != null) {
            runnable.fragment.getActivity().finish();
        }
    }
}
