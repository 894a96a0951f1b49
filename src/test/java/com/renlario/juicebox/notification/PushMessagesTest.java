package com.renlario.juicebox.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renlario.juicebox.JuiceBoxApp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Push token and push messages; the test plays Firebase's part. */
public class PushMessagesTest extends LoggedInTestBase {

    /** What Firebase's client keeps on the phone once the Firebase servers hand it a token. */
    void firebaseIssuesToken(String token) throws Exception {
        String sender = app().getString(com.renlario.juicebox.R.string.gcm_defaultSenderId);
        app().getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + sender + "|*", new JSONObject().put("token", token).put("appVersion", "1")
                        .put("timestamp", System.currentTimeMillis()).toString())
                .commit();
    }

    void tokenRefreshed() {
        Robolectric.buildService(JuiceNetInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
    }

    @Test
    public void aNewTokenReachesTheServerAsThisPhonesPushToken() throws Exception {
        firebaseIssuesToken("fcm-token-1");
        assertEquals("fcm-token-1", FirebaseInstanceId.getInstance().getToken());
        tokenRefreshed();

        String phone = JuiceBoxApp.getBoxes().getDeviceInfo().first;
        waitFor(() -> "fcm-token-1".equals(cloud.account(ACCOUNT).pushTokens.get(phone)));
    }

    @Test
    public void noTokenIsSentWhileLoggedOut() throws Exception {
        app().saveAccountToken(null);
        firebaseIssuesToken("fcm-token-2");
        tokenRefreshed();
        Thread.sleep(200);
        assertNull(cloud.account(ACCOUNT).pushTokens.get(JuiceBoxApp.getBoxes().getDeviceInfo().first));
        assertEquals(false, cloud.log.contains("register_pushes"));
    }
}
