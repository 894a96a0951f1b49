/*
 * View contract for the password screen, adding returnResult to LoadingView's methods.
 */
package com.renlario.juicebox.wifiSetup.wlan_edit_password;

import com.renlario.juicebox.LoadingView;

public interface WlanEditPasswordView extends LoadingView<WlanEditPasswordPresenter> {

    void returnResult();

}
