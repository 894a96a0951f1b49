/*
 * Exercises the app's push handling without a real Firebase backend. The token tests write a token
 * into the shared-preferences entry that FirebaseInstanceId reads. They then start
 * JuiceNetInstanceIDService with the instance-id action and check the test cloud's per-phone
 * push-token map. The message tests build a RemoteMessage from a Bundle and pass it to
 * JuiceNetMessagingService.onMessageReceived. They then read what was posted through Robolectric's
 * NotificationManager shadow. The inherited cloud, ACCOUNT, app() and waitFor tie each check to
 * the account the test is logged in to.
 */
package com.renlario.juicebox.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.StartActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Push token and push messages; the test plays Firebase's part. */
public class PushMessagesTest extends LoggedInTestBase {

    /** What Firebase's client keeps on the phone once the Firebase servers hand it a token. */
    void firebaseIssuesToken(String token) throws Exception {
        // The entry is keyed by the app's own default sender id. The first test's getToken
        // assertion confirms that the Firebase client then returns the token written here.
        String sender = app().getString(com.renlario.juicebox.R.string.gcm_defaultSenderId);
        // commit writes synchronously, unlike apply, so the token is already stored when the next
        // statement reads it.
        app().getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + sender + "|*", new JSONObject().put("token", token).put("appVersion", "1")
                        .put("timestamp", System.currentTimeMillis()).toString())
                .commit();
    }

    /**
     * Simulates the refresh broadcast by creating the service with that action and running one
     * start command. Callers then wait, because the token reaches the server asynchronously.
     */
    void tokenRefreshed() {
        Robolectric.buildService(JuiceNetInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
    }

    @Test
    public void aNewTokenReachesTheServerAsThisPhonesPushToken() throws Exception {
        firebaseIssuesToken("fcm-token-1");
        // Checks the setup step before the app is involved. If this fails, the preference key or
        // JSON layout no longer matches what the Firebase client reads.
        assertEquals("fcm-token-1", FirebaseInstanceId.getInstance().getToken());
        tokenRefreshed();

        // Push tokens are stored per phone, keyed by the first element of the app's device-info
        // pair.
        String phone = JuiceBoxApp.getBoxes().getDeviceInfo().first;
        waitFor(() -> "fcm-token-1".equals(cloud.account(ACCOUNT).pushTokens.get(phone)));
    }

    @Test
    public void noTokenIsSentWhileLoggedOut() throws Exception {
        // A null account token is how this test reaches the logged-out state.
        app().saveAccountToken(null);
        firebaseIssuesToken("fcm-token-2");
        tokenRefreshed();
        // When nothing should happen there is nothing to poll for, so a fixed pause gives any
        // request time to arrive before the checks.
        Thread.sleep(200);
        assertNull(cloud.account(ACCOUNT).pushTokens.get(JuiceBoxApp.getBoxes().getDeviceInfo().first));
        // Also checks the command log, so a registration sent under any phone key would still fail
        // the test.
        assertEquals(false, cloud.log.contains("register_pushes"));
    }

    /**
     * Builds the Bundle form of a notification message. The title or body may be null, and a null
     * title exercises the fallback title.
     */
    static RemoteMessage message(String title, String body) {
        Bundle b = new Bundle();
        b.putString("from", "401274062571");
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        return new RemoteMessage(b);
    }

    @Test
    public void aMessageWhileLoggedInPostsANotificationThatOpensStartActivity() {
        // create() runs the service's onCreate and get() returns the instance, so
        // onMessageReceived can be called directly on the test thread.
        JuiceNetMessagingService service = Robolectric.buildService(JuiceNetMessagingService.class).create().get();
        NotificationManager nm = app().getSystemService(NotificationManager.class);

        service.onMessageReceived(message("Charging done", "Garage finished charging"));
        // The notification is looked up by id 1. The second message below is read under the same
        // id, so it replaces the first rather than adding another.
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        assertEquals("Charging done", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Garage finished charging", n.extras.getString(Notification.EXTRA_TEXT));
        // A notification needs a registered channel on API 26 and later, so the channel it names
        // must exist.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // The content intent is a PendingIntent; its shadow exposes the wrapped Intent so the
        // target activity can be checked.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());

        // a message without a title gets the app's fallback title; logged out, nothing is posted
        service.onMessageReceived(message(null, "Unit offline"));
        assertEquals("enelX", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        // Clears the earlier notifications so the size check after logout counts only what the
        // logged-out message posts.
        nm.cancelAll();
        app().logout();
        service.onMessageReceived(message("Charging done", "again"));
        assertEquals(0, shadowOf(nm).size());
    }
}
