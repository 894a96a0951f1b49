/*
 * Cancel button of the wrong-credentials dialog; it reloads the activity's network list, which
 * also removes the verifying fragment and shows the list again.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
  final WrongCredentialRunnable runnable;

  CancelListener(WrongCredentialRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    runnable.activity.reloadWlans();
  }
}
