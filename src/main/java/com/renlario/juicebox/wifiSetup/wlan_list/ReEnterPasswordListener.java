/*
 * Re-enter button of the wrong-credentials dialog; it opens the password screen for the SSID of
 * the activity's currently selected network.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import android.content.DialogInterface;

import com.renlario.juicebox.wifiSetup.SetPasswordActivity;

class ReEnterPasswordListener implements DialogInterface.OnClickListener {
  final WrongCredentialRunnable runnable;

  ReEnterPasswordListener(WrongCredentialRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    // Needs selectedWlan to be non-null when the button is pressed.
    SetPasswordActivity.start(runnable.activity, runnable.activity.selectedWlan.getSsid());
  }
}
