package com.renlario.juicebox.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns incoming push messages into a single system notification that opens StartActivity.
 */
public class JuiceNetMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages that arrive while logged out are dropped without showing anything.
        if (!JuiceBoxApp.getInstance().isLoggedIn()) return;

        Log.d("REMOTE_MESSAGE", "From: " + remoteMessage.r());
        Log.d("REMOTE_MESSAGE", "Notification Message Body: " + remoteMessage.s().a());
        showNotification(remoteMessage.s());
    }

    private void showNotification(RemoteMessage.Notification notification) {
        Intent intent = new Intent(this, StartActivity.class);
        // If StartActivity is already in the task, the activities above it are cleared instead of
        // a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String body = notification.a();
        String title = null;
        // A failure while reading the title is only logged, and the fallback title below is used.
        try {
            title = notification.b();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty title is replaced so the notification never shows a blank title.
        if (title == null || title.isEmpty()) {
            title = "enelX";
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.b(R.drawable.ic_enel_notification);
        notificationBuilder.b(title);
        notificationBuilder.a(body);
        notificationBuilder.a(true);
        notificationBuilder.a(defaultSoundUri);
        notificationBuilder.a(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is fixed, so each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.a());


    }
}
