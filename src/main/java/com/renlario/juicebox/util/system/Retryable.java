/*
 * Package-private hook that WifiConnector implements by restarting its probe timer.
 */
package com.renlario.juicebox.util.system;

interface Retryable {
    void retry();
}
