/*
 * Specializes the address dialog for the API server. It prefills the endpoint's default URL, saves
 * an entered address as an enabled test server, and resets by disabling and clearing that setting.
 */
package com.renlario.juicebox.util;

import android.widget.EditText;

import com.renlario.juicebox.AppPreferences;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.network.ApiEndpoint;

public class CustomServerDialog extends AddressDialog
{

    @Override
    protected String getDefaultAddress()
    {
        return ApiEndpoint.getDefaultUrl();
    }

    @Override
    protected void onAddressEntered(String address)
    {
        // Both preference writes happen before onBeforeManagerInit, so that call runs against the
        // new test-server values.
        AppPreferences settings = JuiceBoxApp.getInstance().getSettings();
        settings.setTestServerEnabled(true);
        settings.setTestServerValue(address);
        JuiceBoxApp.getInstance().onBeforeManagerInit();
    }

    @Override
    protected void applyDefaultAddress(EditText editText)
    {
        AppPreferences settings = JuiceBoxApp.getInstance().getSettings();
        settings.setTestServerEnabled(false);
        settings.setTestServerValue(null);
        JuiceBoxApp.getInstance().onBeforeManagerInit();
    }

    @Override
    public String getDialogMessage() {
        return "Enter custom server address";
    }
}
