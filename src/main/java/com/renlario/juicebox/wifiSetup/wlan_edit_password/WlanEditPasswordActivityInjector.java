/*
 * Sets the activity's presenter field. injectMembers passes the activity's own current presenter
 * back in, so the field keeps its value.
 */
package com.renlario.juicebox.wifiSetup.wlan_edit_password;

import dagger.MembersInjector;

public final class WlanEditPasswordActivityInjector implements MembersInjector<WlanEditPasswordActivity> {
    @Override
    public void injectMembers(WlanEditPasswordActivity instance) {
        injectPresenter(instance, instance.presenter);
    }

    public static void injectPresenter(WlanEditPasswordActivity instance, WlanEditPasswordPresenter presenter) {
        instance.presenter = presenter;
    }
}
