/*
 * Retry button of the wrong-credentials dialog; it sends the same network, checkbox state, name
 * and password back to presenter.saveWlan.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener {
  final WrongCredentialRunnable runnable;

  RetryListener(WrongCredentialRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    runnable.activity.presenter.saveWlan(runnable.activity.selectedWlan, runnable.saveCredentialChecked, runnable.wlanName, runnable.password);
  }
}
