/*
 * Callback that ServerClient.checkResponse calls before throwing on error code 1010.
 */
package com.renlario.juicebox.network;

public interface SessionExpiredListener {
    public void onSessionExpired();
}
