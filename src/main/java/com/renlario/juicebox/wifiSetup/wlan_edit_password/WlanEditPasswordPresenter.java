/*
 * Presenter contract for the password screen, adding savePassword to the BasePresenter methods.
 */
package com.renlario.juicebox.wifiSetup.wlan_edit_password;

import com.renlario.juicebox.BasePresenter;

public interface WlanEditPasswordPresenter extends BasePresenter<WlanEditPasswordView> {
    void savePassword();
}
