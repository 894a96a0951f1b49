/*
 * Receives Firebase token refreshes and passes each new token to JuiceBoxApp.notifyIfLoggedIn.
 */
package com.renlario.juicebox.notification;

import android.util.Log;

import com.renlario.juicebox.JuiceBoxApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class JuiceNetInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logs only that a refresh happened, not the token value.
        Log.d("TokenRefresh", "Refreshed token");
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
        JuiceBoxApp.getInstance().notifyIfLoggedIn(token);
    }
}
