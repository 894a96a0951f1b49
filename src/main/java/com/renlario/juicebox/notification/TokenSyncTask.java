/*
 * Sends the token with the device id through ServerApi.updateSetting. If that throws for any
 * reason, it deletes the Firebase instance ID, which discards the current token so that a new one
 * is issued through the refresh callback.
 */
package com.renlario.juicebox.notification;

import android.os.AsyncTask;

import com.renlario.juicebox.network.ServerApi;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Sends this device's push token to the server off the main thread.
 */
public class TokenSyncTask extends AsyncTask<Void, Void, Void> {

    private final ServerApi service;
    private final String deviceId;
    private final String token;

    public TokenSyncTask(ServerApi service, String deviceId, String token) {
        this.service = service;
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            service.updateSetting(token, deviceId);
        }
        catch (Exception ex) {
            try {
                // deleteInstanceId does blocking network work, so it also runs in doInBackground.
                // Its own failure is only logged.
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
