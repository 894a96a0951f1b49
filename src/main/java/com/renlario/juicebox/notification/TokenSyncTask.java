package com.renlario.juicebox.notification;

import android.os.AsyncTask;

import com.renlario.juicebox.network.ServerApi;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

/**
 * Sends a device's push token for one charger to the server off the main thread.
 */
public class TokenSyncTask extends AsyncTask<Void, Void, Void> {

    private final ServerApi service;
    private final String boxId;
    private final String token;

    public TokenSyncTask(ServerApi service, String boxId, String token) {
        this.service = service;
        this.boxId = boxId;
        this.token = token;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            service.updateSetting(boxId, token);
        }
        catch (Exception ex) {
            try {
                FirebaseInstanceId.getInstance().a();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
