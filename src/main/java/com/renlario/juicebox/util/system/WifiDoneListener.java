/*
 * Callback with a single no-argument onFinished method, implemented by callers.
 */
package com.renlario.juicebox.util.system;

public interface WifiDoneListener {
    void onFinished();
}
