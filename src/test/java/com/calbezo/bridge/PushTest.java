/*
 * Runs push registration, push messages and local notifications against Robolectric, with
 * NativeUtilityBridge in place of the native registerPushDevice, which records every token it
 * gets. start builds AppActivity so that the bridges get their activity, and counts
 * REGISTRATION_COMPLETE local broadcasts in completed. The services are driven directly through
 * Robolectric's service controllers, and notifications and alarms are read back from the shadows
 * of NotificationManager and AlarmManager.
 */
package com.calbezo.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

/**
 * Push registration, push messages and local notifications, from the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.NativeUtilityBridge.class)
public class PushTest {

    /**
     * Plays the native side of UtilityBridge.
     */
    @Implements(UtilityBridge.class)
    public static class NativeUtilityBridge {
        /**
         * Static, so start clears it before each test.
         */
        static final List<String> registered = new ArrayList<String>();

        @Implementation
        protected static void registerPushDevice(String token) {
            registered.add(token);
        }
    }

    private AppActivity activity;
    private UtilityBridge bridge;
    /**
     * Raised once per REGISTRATION_COMPLETE broadcast, whether or not registration gave a token.
     */
    private int completed;

    @Before
    public void start() {
        NativeUtilityBridge.registered.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        bridge = new UtilityBridge();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed++;
            }
        }, new IntentFilter("REGISTRATION_COMPLETE"));
    }

    @Test
    public void initializeStartsRegistrationAndChecksTheManifest() {
        bridge.initialize();
        // initialize starts GCMRegistrationService as its first started service.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(GCMRegistrationService.class.getName(), started.getComponent().getClassName());
        // The first line under the bridge's log tag reports that the manifest passed
        // ConfigurationChecker.
        assertEquals("Push Available!", ShadowLog.getLogsForTag("TeslaTubes").get(0).msg);

        // Edits the package info that ConfigurationChecker reads, so the next initialize sees only
        // the INTERNET permission.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.requestedPermissions = new String[] { "android.permission.INTERNET" };
        bridge.initialize();
        // The second log line now reports failure, and ConfigurationChecker names the app's
        // C2D_MESSAGE permission among the missing ones.
        assertEquals("Push Notifications not available!", ShadowLog.getLogsForTag("TeslaTubes").get(1).msg);
        assertTrue(ShadowLog.getLogsForTag("ConfigurationChecker").stream()
                .anyMatch(log -> log.msg.equals("Missing permission: com.kiloo.teslatubes.permission.C2D_MESSAGE")));
    }

    @Test
    public void registrationStoresTheTokenOrEmpty() {
        register();
        assertEquals(1, NativeUtilityBridge.registered.size());
        String token = NativeUtilityBridge.registered.get(0);
        // One registration hands native code one token, and getRegistrationId returns the same
        // stored value.
        assertTrue(token, token.endsWith(":GCM:YOUR_GCM_SENDER_ID"));
        assertEquals(token, UtilityBridge.getRegistrationId(activity));
        assertEquals(1, completed);

        // stored under another version code
        activity.getSharedPreferences("Cocos2dxActivity", Context.MODE_PRIVATE).edit().putInt("appVersion", 2020109).commit();
        assertEquals("", UtilityBridge.getRegistrationId(activity));

        // With no active network, registration gives native code nothing new and leaves the id
        // empty, but it still sends REGISTRATION_COMPLETE, so completed reaches 2.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        register();
        assertEquals(1, NativeUtilityBridge.registered.size());
        assertEquals("", UtilityBridge.getRegistrationId(activity));
        assertEquals(2, completed);
    }

    @Test
    public void nothingStoredGivesEmptyId() {
        assertEquals("", UtilityBridge.getRegistrationId(activity));
    }

    @Test
    public void pushBecomesNotificationReplacingTheLast() {
        receivePush("mp_message", "New levels!");
        // Push messages land at notification id 42.
        Notification notification = shadowOf(notifications()).getNotification(42);
        assertEquals("Cubes", shadowOf(notification).getContentTitle());
        assertEquals("New levels!", shadowOf(notification).getContentText());
        assertOpensAppActivity(notification);

        // An empty "mp_message" falls back to "message". Reusing id 42 replaces the earlier
        // notification, so only one remains.
        Intent push = new Intent().putExtra("mp_message", "").putExtra("message", "Fallback");
        Robolectric.buildService(GCMListener.class, push).create().startCommand(0, 2);
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Fallback", shadowOf(shadowOf(notifications()).getNotification(42)).getContentText());
    }

    @Test
    public void localNotificationsAreScheduledReplacedCancelledAndShown() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long now = ShadowSystem.currentTimeMillis();
        // The second call reuses id 7 and replaces the first, so three calls leave two alarms.
        bridge.scheduleLocalNotification("Come back!", 3600, 7);
        bridge.scheduleLocalNotification("Come back now!", 60, 7);
        bridge.scheduleLocalNotification("Other", 60, 8);
        assertEquals(2, alarms.getScheduledAlarms().size());

        // The first alarm is id 7's replacement: a wake-up alarm 60 s ahead, that is now + 60 ×
        // 1000 ms, within 2 s.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 60000)) < 2000);

        // Cancelling id 8 removes its alarm, and cancelling id 9, which was never scheduled,
        // changes nothing.
        bridge.cancelLocalNotification(8);
        bridge.cancelLocalNotification(9);
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The alarm's saved intent is the broadcast the receiver would get, so calling onReceive
        // directly shows the notification.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(activity, fired);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Cubes", shadowOf(notification).getContentTitle());
        assertEquals("Come back now!", shadowOf(notification).getContentText());
        assertOpensAppActivity(notification);
    }

    private void register() {
        Robolectric.buildIntentService(GCMRegistrationService.class, new Intent()).create().handleIntent();
        // LocalBroadcastManager delivers on the main looper, so completed changes only after
        // idling.
        ShadowLooper.idleMainLooper();
    }

    private void receivePush(String key, String text) {
        // The service gets a "from" sender and the text under the given key, as start id 1.
        Robolectric.buildService(GCMListener.class, new Intent().putExtra("from", "1234").putExtra(key, text)).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Checks that the tap intent starts AppActivity as an activity.
     */
    private static void assertOpensAppActivity(Notification notification) {
        PendingIntent content = notification.contentIntent;
        assertEquals(AppActivity.class.getName(), shadowOf(content).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(content).isActivityIntent());
    }
}
