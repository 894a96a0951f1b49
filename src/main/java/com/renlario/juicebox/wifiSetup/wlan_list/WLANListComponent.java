/*
 * Injection contract that puts a presenter into WLANListActivity.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

public interface WLANListComponent {
	void inject(WLANListActivity activity);
}
