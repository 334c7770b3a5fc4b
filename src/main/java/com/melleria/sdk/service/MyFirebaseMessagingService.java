package com.melleria.sdk.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melleria.base.utils.ApkUtil;
import com.melleria.base.utils.ResUtil;
import com.pellarix.framework.log.MLog;

/**
 * Only the notification part of a message is shown to the user. The data part is logged.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        MLog.d("Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        MLog.d("From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            MLog.d("Message data payload: " + message.getData());

            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            MLog.d("Message Notification Title: " + message.getNotification().getTitle());
            MLog.d("Message Notification Body: " + message.getNotification().getBody());
            MLog.d("Message Notification ImageUrl: " + message.getNotification().getImageUrl());
            sendNotification(message.getNotification());
        }
    }

    private void handleNow() {
        MLog.d("Short lived task is done.");
    }

    private void scheduleJob() {
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification FCM message body received.
     */
    private void sendNotification(RemoteMessage.Notification notification) {
        try {
            // getLaunchIntentForPackage returns null when the app has no launcher activity.
            // addFlags then throws, the catch below handles it, and no notification is shown.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            // CLEAR_TOP together with SINGLE_TOP brings an existing launcher activity forward
            // instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Android 12 and later refuse a PendingIntent that names neither FLAG_IMMUTABLE nor
            // FLAG_MUTABLE; the notification only launches the app, so it is immutable.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // Resources are looked up by name at runtime. The host app must define the string
            // default_notification_channel_id and the drawable lt_ic_stat_notification.
            String channelId = getString(ResUtil.getResId(getApplicationContext(),"string","default_notification_channel_id"));
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setLargeIcon(ApkUtil.getBitmap(getApplicationContext()))
                    .setSmallIcon(ResUtil.getResId(getApplicationContext(),"drawable","lt_ic_stat_notification"))
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The ID is fixed at 291, so each new message replaces the previous notification
            // instead of adding one.
            notificationManager.notify(291 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            // Any failure, such as a missing resource or a null launch intent, is logged and the
            // message is dropped.
            MLog.e(e);
            MLog.e("Show notification failed: "+e.getMessage());
        }
    }
}
