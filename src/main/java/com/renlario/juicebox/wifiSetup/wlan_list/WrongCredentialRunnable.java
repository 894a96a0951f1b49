/*
 * Shows the wrong-credentials dialog on the UI thread after putting the network list back. It
 * holds the activity and the values of the failed attempt, which the Cancel, Re-enter and Retry
 * listeners read when a button is pressed.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import android.app.AlertDialog;

import com.renlario.juicebox.R;
import com.renlario.ui.ThemedDialogBuilder;

class WrongCredentialRunnable implements Runnable {
  final WLANListActivity activity;
  final String password;
  final boolean saveCredentialChecked;
  final String wlanName;

  WrongCredentialRunnable(WLANListActivity activity, String password, boolean saveCredentialChecked, String wlanName) {
    this.activity = activity;
    this.password = password;
    this.saveCredentialChecked = saveCredentialChecked;
    this.wlanName = wlanName;
  }

  @Override
  public void run() {
    // Reloads first, so the verifying fragment is removed and the list is back behind the dialog.
    activity.reloadWlans();
    AlertDialog.Builder builder = new ThemedDialogBuilder(activity);
    builder.setTitle(R.string.wlan_util_wrong_credential);
    builder.setMessage(R.string.wlan_setup_cant_connect_to_wifi)
      .setCancelable(true)
      .setNegativeButton(android.R.string.cancel, new CancelListener(this));

    // With a password the positive button opens the password screen; with none it sends the same
    // values back to saveWlan.
    if (password != null) {
      builder.setPositiveButton(R.string.wlan_setup_re_enter_pas, new ReEnterPasswordListener(this));
    } else {
      builder.setPositiveButton(R.string.retry, new RetryListener(this));
    }

    AlertDialog alert = builder.create();
    // If show throws, the error is only printed and no dialog appears.
    try {
      alert.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
