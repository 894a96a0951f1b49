/*
 * Gets one queued device request's response or its failure message.
 */
package com.renlario.juicebox.util.system;

public interface DeviceRequestCallback {
    void onSuccess(Object result);

    void onError(String errorMsg);
}
