/*
 * Operations the WLAN list screen asks of its presenter: scanning again, saving a chosen network
 * and connecting, with an attempt count.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import com.renlario.juicebox.BasePresenter;
import com.renlario.juicebox.util.system.WifiNetwork;

public interface WLANListPresenter extends BasePresenter<WLANListView> {
	void saveCredentials(boolean inNewSave, String ssid, String password);

	void connectToWlan(WifiNetwork wlan, String password, int attempt);

	void saveWlan(WifiNetwork wlan, boolean isSaveCredentialChecked, String wlanName, String password);

	void refreshWlans();
}
