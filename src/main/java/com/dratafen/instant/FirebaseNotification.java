/*
 * Turns each incoming Firebase Cloud Messaging push into a system notification that opens
 * MainActivity when tapped. onMessageReceived copies up to five known keys from the push's data
 * payload into the launch intent's extras. It wraps that intent in a one-shot PendingIntent and
 * builds the notification on the "push" channel, creating that channel first on Android 8.0 and
 * later. It then posts the notification under ID 0.
 */
package com.dratafen.instant;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseNotification extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Intent intent = new Intent(this, MainActivity.class);

        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed and it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Map<String, String> data = remoteMessage.getData();
        // A key missing from the data payload adds no extra, so MainActivity finds no entry for it
        // rather than an empty value.
        if (data.containsKey("click_action"))
        {
            intent.putExtra("click_action", data.get("click_action"));
        }

        if (data.containsKey("custom_btn"))
        {
            intent.putExtra("custom_btn", data.get("custom_btn"));
        }

        if (data.containsKey("custom_btn_imgOn"))
        {
            intent.putExtra("custom_btn_imgOn", data.get("custom_btn_imgOn"));
        }

        if (data.containsKey("custom_btn_imgOff"))
        {
            intent.putExtra("custom_btn_imgOff", data.get("custom_btn_imgOff"));
        }

        if (data.containsKey("search_txt"))
        {
            intent.putExtra("search_txt", data.get("search_txt"));
        }

        int flags;
        // Android 12 (S) and later require each PendingIntent to declare mutability, so
        // FLAG_MUTABLE is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        else
        {
            flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Request code 0 is shared by every notification this service posts; FLAG_UPDATE_CURRENT
        // gives that pending intent this push's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);
        // A data-only push has no notification block and is shown without title or text.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "push")
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(notification != null ? notification.getTitle() : null)
                .setContentText(notification != null ? notification.getBody() : null)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 (O) a notification without a channel is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel whose ID already exists does not reset its importance, so this
            // call can run on every message.
            notificationManager.createNotificationChannel(new NotificationChannel("push", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed ID 0 makes each new push replace the previous one in the shade instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }

}
