/*
 * Checked exception whose message is shown text: localized strings, device replies or raw bodies.
 */
package com.renlario.juicebox.util.system;

public class WifiCommandException extends Exception {
    public WifiCommandException(String message) {
        super(message);
    }
}
