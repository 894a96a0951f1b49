/*
 * Callbacks through which Wi-Fi setup reports readiness, failure or a retry request.
 */
package com.renlario.juicebox.util.system;

public interface WifiSetupListener {
    void onWifiReady();

    void onFailed(String errorMessage);

    void onRetry();
}
