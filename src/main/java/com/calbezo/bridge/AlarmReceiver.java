/*
 * Turns an alarm broadcast into a local notification whose title and text come from the intent's
 * "title" and "msg" extras, and whose tap opens AppActivity.
 */
package com.calbezo.bridge;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.calbezo.R;

import org.cocos2dx.cpp.AppActivity;

/**
 * Shows a local notification scheduled by UtilityBridge, with the "title" and "msg" it was given,
 * that opens AppActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Serves both as the notification id and as the PendingIntent request code; because it is
     * fixed, each alarm replaces the notification this receiver posted last instead of adding
     * another.
     */
    private static final int NOTIFICATION_ID = 43;

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent activityIntent = new Intent(context, AppActivity.class);

        // CLEAR_TOP closes any activities stacked above a running AppActivity, so the tap lands on
        // the game.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the tap intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, activityIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("msg"))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

    }

}
