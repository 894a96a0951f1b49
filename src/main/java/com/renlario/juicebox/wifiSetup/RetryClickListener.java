/*
 * Handles the retry button of the WiFi failure dialog by showing the connecting state again and
 * restarting the connection.
 */
package com.renlario.juicebox.wifiSetup;

import android.content.DialogInterface;

import com.renlario.juicebox.util.AppLogger;

class RetryClickListener implements android.content.DialogInterface.OnClickListener {

    private final FailureDialogRunnable runnable;

    RetryClickListener(FailureDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLogger.logWiConnectInfo("User choose to retry");
        runnable.fragment.showConnectingState();
        // The same message is passed on so retryConnection can report it again if the fragment has
        // no context.
        runnable.fragment.retryConnection(runnable.message);
    }
}
