package com.renlario.juicebox.wifiSetup;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the Wi-Fi setup screens. Each screen sets its own content view; getLayoutId names the
 * screen's layout for a screen that has one to report.
 */
public class BaseWiFiSetupActivity extends FragmentActivity {

    protected int getLayoutId() {
        return 0;
    }
}
