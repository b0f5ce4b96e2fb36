/*
 * Turns each incoming push message into one system notification that opens AppActivity when
 * tapped. The text comes from "mp_message", falling back to "message" when that key is absent or
 * empty. Because the notification id is fixed, each new message replaces the previous one instead
 * of stacking.
 */
package com.calbezo.bridge;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.calbezo.R;

import org.cocos2dx.cpp.AppActivity;

public class GCMListener extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String message = data.getString("mp_message");

        if (message == null || message.isEmpty()) {

            // If neither key is present, message stays null and the notification shows no body
            // text.
            message = data.getString("message");

        }

        sendNotification(message);

    }

    private void sendNotification(String message) {

        Intent intent = new Intent(this, AppActivity.class);

        // CLEAR_TOP reuses a running AppActivity instead of stacking a new copy. With
        // FLAG_ONE_SHOT, the pending intent can be sent only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1337, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 42 makes each new notification replace the one already shown.
        notificationManager.notify(42, notificationBuilder.build());

    }

}
