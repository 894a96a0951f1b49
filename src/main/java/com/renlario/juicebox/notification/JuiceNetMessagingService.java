/*
 * Turns incoming Firebase push messages into a system notification that opens StartActivity. A
 * message is dropped while no user is logged in, and also when it has no notification payload, so
 * data-only messages are ignored here.
 */
package com.renlario.juicebox.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.renlario.juicebox.JuiceBoxApp;
import com.renlario.juicebox.R;
import com.renlario.juicebox.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class JuiceNetMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "juicenet_push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Checked first, so nothing about the message is logged or shown while logged out.
        if (!JuiceBoxApp.getInstance().isLoggedIn()) return;

        Log.d("REMOTE_MESSAGE", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getNotification() == null) return;
        Log.d("REMOTE_MESSAGE", "Notification Message Body: " + remoteMessage.getNotification().getBody());
        showNotification(remoteMessage.getNotification());
    }

    private void showNotification(RemoteMessage.Notification notification) {
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once, and FLAG_IMMUTABLE keeps its contents
        // fixed. CLEAR_TOP closes activities above an existing StartActivity instead of stacking a
        // new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String body = notification.getBody();
        String title = null;
        // Any exception from reading the title is logged and treated like a missing title.
        try {
            title = notification.getTitle();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty title falls back to a fixed string.
        if (title == null || title.isEmpty()) {
            title = "enelX";
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_enel_notification);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later show a notification only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so this can run for every
            // message.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_title), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Because the ID is fixed at 1, each new push replaces the previous notification instead
        // of adding another.
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());


    }
}
