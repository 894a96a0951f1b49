package com.renlario.juicebox.wifiSetup;

import android.app.AlertDialog;

import com.renlario.juicebox.R;
import com.renlario.juicebox.util.AppLogger;
import com.renlario.ui.ThemedDialogBuilder;

/**
 * Configures a runnable that shows a dialog detailing how the process
 * didn't go so well.
 */
class FailureDialogRunnable implements Runnable {

    /**
     * Read by the retry, manual setup and cancel listeners.
     */
    final WlanConnectingFragment fragment;
    final String message;

    /**
     * Assign the properties so they can be used in the run method.
     *
     * @param fragment A reference to the fragment that initiated the
     *                 connection attempt.
     * @param msg The error that forced calling this method.
     */
    FailureDialogRunnable(WlanConnectingFragment fragment, String msg) {
        this.fragment = fragment;
        message = msg;
    }

    /**
     * Build an alert dialog detailing how the connection failed.  It has
     * 3 buttons, retry, manual setup, and cancel.  Retry will start trying
     * to connect over WiFi again.  Manual setup opens the manual setup
     * screen.  Cancel finishes the activity.
     */
    @Override
    public void run() {
        // Creates and shows a dialog, so it must run on the UI thread. onFailed posts it there.
        AlertDialog.Builder builder = new ThemedDialogBuilder(fragment.getActivity());
        AppLogger.logWiConnectInfo(String.format(
                "Failed to connect (%s).  Showing alert to User.", message));
        // The message is both the dialog title and the logged text. A null message is logged as
        // "null".
        builder.setTitle(message);
        builder.setMessage(R.string.cant_find_wlan_alert_message)
                .setCancelable(false)
                .setPositiveButton(R.string.retry_view_button_label, new RetryClickListener(this))
                .setNeutralButton(R.string.intro_wifi_manually_setup, new ManualSetupClickListener(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this));

        // Stored on the fragment so onFailed doesn't post another dialog while this one is
        // showing.
        fragment.failureDialog = builder.create();
        fragment.failureDialog.show();
    }
}
