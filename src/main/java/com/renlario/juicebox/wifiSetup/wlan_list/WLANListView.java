/*
 * Callbacks the presenter uses on the WLAN list screen: the verifying fragment, connection
 * failures and retries, wrong credentials, refreshed scan results and finishing with a device id.
 */
package com.renlario.juicebox.wifiSetup.wlan_list;

import com.renlario.juicebox.LoadingView;

public interface WLANListView extends LoadingView<WLANListPresenter> {

    void showVerifyingAccess();

    void showConnectFailed(String lastError, int attempts, String password);

    void showEditPassword(boolean isSaveCredentialChecked, String wlanName, String password);

    void showWrongCredentials(boolean isSaveCredentialChecked, String wlanName, String password);

    void showCantLoadWlans();

    void setRefreshing(boolean refreshing);

    void retryConnection(String password);

    void showWlans(String wlansString);

    void setupList();

    void finishWithDeviceId(String deviceId);
}
