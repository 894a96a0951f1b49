/*
 * Callback interface that delivers one String result through onResult.
 */
package com.renlario.juicebox.util;

public interface StringResultListener {
    void onResult(String result);
}
