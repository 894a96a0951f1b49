/*
 * Holds a view and a device request queue given at construction, and builds a new
 * WlanPresenterImpl from them on each providePresenter call.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import com.renlario.juicebox.util.system.DeviceRequestQueue;

public class WlanListModule {

    private WLANListView view;
    private DeviceRequestQueue wlanConnector;

    public WlanListModule(WLANListView view, DeviceRequestQueue wlanConnector) {
        this.view = view;
        this.wlanConnector = wlanConnector;
    }

    WLANListPresenter providePresenter() {
        return new WlanPresenterImpl(view, wlanConnector);
    }
}
