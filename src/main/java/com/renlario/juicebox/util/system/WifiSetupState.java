/*
 * Declares three Wi-Fi setup stage constants in a fixed order.
 */
package com.renlario.juicebox.util.system;

public enum WifiSetupState {
    CONNECTING, SEARCHING_WIFI, CONNECTED
}
