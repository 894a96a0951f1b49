/*
 * Holds the view given at construction, and createPresenter builds a new
 * WlanEditPasswordPresenterImpl around it on every call.
 */
package com.renlario.juicebox.wifiSetup.wlan_edit_password;

public class WlanEditPasswordModule {

    private WlanEditPasswordView view;

    public WlanEditPasswordModule(WlanEditPasswordView view) {
        this.view = view;
    }

    WlanEditPasswordPresenter createPresenter() {
        return new WlanEditPasswordPresenterImpl(view);
    }
}
