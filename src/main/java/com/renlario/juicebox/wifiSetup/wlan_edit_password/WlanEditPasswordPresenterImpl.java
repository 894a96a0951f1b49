/*
 * Presenter for the password screen: savePassword asks the current view to return its result.
 * takeView replaces the view given at construction.
 */
package com.renlario.juicebox.wifiSetup.wlan_edit_password;

public class WlanEditPasswordPresenterImpl implements WlanEditPasswordPresenter {

    private WlanEditPasswordView view;

    public WlanEditPasswordPresenterImpl(WlanEditPasswordView view) {
        this.view = view;
    }

    @Override
    public void takeView(WlanEditPasswordView view) {
        this.view = view;
    }

    @Override
    public void dropView() {

    }

    @Override
    public void start() {

    }

    @Override
    public void savePassword() {
        view.returnResult();
    }

}
