/*
 * Gives native game code access to device facts, push registration, local alarms, the clipboard,
 * an in-app web page and analytics events, mostly through the static activity, which must be set
 * first. initialize starts GCMRegistrationService, which fetches a token, passes it to the native
 * registerPushDevice and saves it with storeRegistrationId. Saved ids are stored in shared
 * preferences together with the app version code, and getRegistrationId treats an id saved by a
 * different version as absent. Local notifications are alarms aimed at AlarmReceiver and keyed by
 * request code, so scheduling and cancelling with the same code refer to the same alarm.
 */
package com.calbezo.bridge;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbezo.BuildConfig;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LevelEndEvent;
import com.crashlytics.android.answers.LevelStartEvent;
import com.facebook.device.yearclass.YearClass;
import com.spotify.jni.annotations.UsedByNativeCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UtilityBridge {

    /**
     * Used as the Context for services, preferences, alarms and the clipboard; calls made before
     * it is set throw NullPointerException.
     */
    public static Cocos2dxActivity activity;
    /**
     * Implemented in native code and called by the registration service with each new token.
     */
    public static native void registerPushDevice(String token);

    /**
     * Keys for the id and the version code it was saved under, both in the same preferences file.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    UtilityBridge()
    {

    }

    @UsedByNativeCode
    public void initialize() {

        // Only starts the token service, which runs on its own thread, so the configuration check
        // and log below do not wait for registration.
        requestRemoteNotificationPermission();

        if(!ConfigurationChecker.checkPushConfiguration(UtilityBridge.activity)) {

            Log.w("TeslaTubes", "Push Notifications not available!");

        } else {

            Log.i("TeslaTubes", "Push Available!");

        }

    }

    @UsedByNativeCode
    public void showWebView(final String url, final String title)
    {
        // This method takes its activity from Cocos2dxActivity.getContext() instead of the static
        // field.
        Cocos2dxActivity a = (Cocos2dxActivity) Cocos2dxActivity.getContext();

        a.runOnUiThread(new Runnable()
        {
            @Override
            @SuppressLint("SetJavaScriptEnabled")
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
                builder.setTitle(title);

                WebView webview = new WebView(Cocos2dxActivity.getContext());

                webview.getSettings().setJavaScriptEnabled(true);

                webview.getSettings().setBuiltInZoomControls(false);

                webview.loadUrl(url);

                // Links tapped inside the page load in this same WebView instead of opening
                // another app.
                webview.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }

                });

                builder.setView(webview);

                builder.setNegativeButton("Close", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
    }

    @UsedByNativeCode
    public long getUptime() {

        // Counts time since boot including deep sleep; integer division truncates, so 125999 ms
        // gives 125 s.
        long millis = SystemClock.elapsedRealtime();

        return millis / 1000L;

    }

    @UsedByNativeCode
    public String getUniqueIdentifier() {

            // Falls back to Build.SERIAL when ANDROID_ID is null or empty.
            String ID = Settings.Secure.getString(UtilityBridge.activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (ID == null || ID.isEmpty()) {

                ID = Build.SERIAL;

            }

            return ID;

    }

    /**
     * Builds "+HH:MM" from the zone's current offset, daylight saving included. For -5.5 hours:
     * -19800000 ms gives -5 hours and (-330 % 60) = -30 minutes, and abs of both gives "-05:30".
     */
    public String getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));

        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;

    }

    @UsedByNativeCode
    public Device getDevice() {

        // Fields whose source is missing stay null, for example both memory fields when
        // /proc/meminfo is absent or lacks those lines.
        Device d = new Device();

        d.model = Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.BRAND + ")";

        d.systemVersion = "Android " + Build.VERSION.RELEASE + "." + Build.VERSION.INCREMENTAL;

        d.name = Build.BOARD + " - " + Build.BOOTLOADER + " - " + Build.TYPE;

        d.timezone = TimeZone.getDefault().getID();

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZZZZZ", Locale.US);

        d.time = fmt.format(new Date());

        if (new File("/proc/meminfo").exists()) {

            try {

                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/meminfo")));

                String aLine;

                while ((aLine = br.readLine()) != null) {

                    if (aLine.startsWith("MemTotal: ")) {

                        // The 10 and 9 skip the lengths of "MemTotal: " and "MemFree: ", so
                        // "MemTotal:  2048000 kB" becomes "2048000 kB" after trimming.
                        d.memoryTotal = aLine.substring(10, aLine.length());
                        d.memoryTotal = d.memoryTotal.trim();

                    } else if (aLine.startsWith("MemFree: ")) {

                        d.memoryFree = aLine.substring(9, aLine.length());
                        d.memoryFree = d.memoryFree.trim();

                    }

                }

                br.close();

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

        // Totals are measured on the external storage directory, not internal storage.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        // The cast to long comes before the multiply, since a count of 4,000,000 blocks of 4096
        // bytes exceeds the int range.
        final long totalBytes = (long) statFs.getBlockCount() * statFs.getBlockSize();

        final long freeBytes = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();

        // Bytes are divided by 1048576 and shown with up to two decimals, so 1572864 bytes gives
        // "1.5 mB".
        double total = totalBytes / 1048576.0;
        double free = freeBytes / 1048576.0;
        DecimalFormat df = new DecimalFormat("#.## mB");

        d.diskTotal = df.format(total);
        d.diskFree = df.format(free);

        // The architecture is appended in parentheses only when the os.arch property is non-empty.
        String abi = System.getProperty("os.arch", "").length() > 0 ? " (" + System.getProperty("os.arch") + ")" : "";

        d.cpu = Build.CPU_ABI + ", " + Build.CPU_ABI2 + abi;

        d.jailbroken = RootUtils.isDeviceRooted();

        try {

            TimeZone timeZone = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(timeZone);
            // With "XXX", a zero offset is written as "Z", whereas the fallback would give
            // "+00:00".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("XXX", Locale.US);
            simpleDateFormat.setTimeZone(timeZone);
            d.utcOffset = simpleDateFormat.format(calendar.getTime());

        } catch (Exception e) {

            // Fall back to manual formatting when the "XXX" pattern is unsupported
            d.utcOffset = getCurrentTimezoneOffset();

        }

        // Holds the release only; systemVersion also carries the incremental build.
        d.osVersion = Build.VERSION.RELEASE;

        return d;

    }

    @UsedByNativeCode
    public void requestRemoteNotificationPermission() {

        // Starts the same registration service that initialize starts, so each call requests a
        // token again.
        Intent intent = new Intent(UtilityBridge.activity, GCMRegistrationService.class);

        UtilityBridge.activity.startService(intent);

    }

    @UsedByNativeCode
    public void scheduleLocalNotification(String msg, long firedate, int code) {

        Context context = UtilityBridge.activity;

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // firedate is seconds from now, not an absolute time: 3600 fires in one hour. The value is
        // cast to int before it is added.
        cal.add(Calendar.SECOND, (int) firedate);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("title", "Cubes");
        intent.putExtra("msg", msg);
        // The code is the request code, and FLAG_UPDATE_CURRENT replaces the extras of a pending
        // intent with that code. Setting the alarm again with a matching pending intent replaces
        // the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);

    }

    @UsedByNativeCode
    public void cancelLocalNotification(int code) {

        Context context = UtilityBridge.activity;

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);

        // The intent matches the scheduled one because extras are ignored when matching.
        // FLAG_NO_CREATE returns null when nothing is scheduled under this code, and then nothing
        // is cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_NO_CREATE);

        if(pendingIntent != null){

            am.cancel(pendingIntent);

        }

    }

    private static int getAppVersion(Context context) {

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Read from the installed package; storeRegistrationId and getRegistrationId compare
            // against this value.
            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);

        }

    }

    private static SharedPreferences getGCMPreferences(Context context) {

        // The preferences file is named after the Cocos2dxActivity class and is private to the
        // app.
        return context.getSharedPreferences(Cocos2dxActivity.class.getSimpleName(), Context.MODE_PRIVATE);

    }

    public static String getRegistrationId(Context context) {

        SharedPreferences prefs = getGCMPreferences(context);

        String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) {

            return "";

        }

        // The default Integer.MIN_VALUE means an id saved without a version never matches the
        // current code.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);

        int currentVersion = getAppVersion(UtilityBridge.activity);

        if (registeredVersion != currentVersion) {

            return "";

        } else {

            return registrationId;

        }

    }

    /**
     * An empty regId, as stored by the service on failure, makes getRegistrationId return "".
     * apply() writes to disk asynchronously.
     */
    public static void storeRegistrationId(Context context, String regId) {

        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();

    }

    @UsedByNativeCode
    public void copyToClipboard(final String clip) {

        // Posted to the UI thread; the clip is labelled "Device Information".
        UtilityBridge.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ClipboardManager clipboard = (ClipboardManager) UtilityBridge.activity.getSystemService(Context.CLIPBOARD_SERVICE);

                clipboard.setPrimaryClip(ClipData.newPlainText("Device Information", clip));

            }

        });

    }

    @UsedByNativeCode
    public int getCurrentVersionCode() {

        // Taken from the build rather than read from the package, unlike getAppVersion.
        return BuildConfig.VERSION_CODE;

    }

    @UsedByNativeCode
    public String getCountryCode() {

        // Can be an empty string when the default locale has no country.
        return Locale.getDefault().getCountry();

    }

    @UsedByNativeCode
    public void trackLevelStart(int levelIndex) {

        // Levels are reported by name, so index 3 becomes "Level 3".
        Answers.getInstance().logLevelStart(new LevelStartEvent()
                .putLevelName("Level " + levelIndex));

    }

    @UsedByNativeCode
    public void trackLevelEnd(int levelIndex, boolean quit, int moves) {

        // The move count is sent as the score, and success is true only when the level was not
        // quit.
        Answers.getInstance().logLevelEnd(new LevelEndEvent()
                .putLevelName("Level " + levelIndex)
                .putScore(moves)
                .putSuccess(!quit));

    }

    @UsedByNativeCode
    public void trackAdView(int adsWatched) {

        Answers.getInstance().logCustom(new CustomEvent("Ad Watched")
                .putCustomAttribute("Total Count", adsWatched));

    }

    @UsedByNativeCode
    public void trackChallenge() {

        Answers.getInstance().logCustom(new CustomEvent("Challenge Played"));

    }

    @UsedByNativeCode
    public void trackHintUsed() {

        Answers.getInstance().logCustom(new CustomEvent("Hint Used"));

    }

    @UsedByNativeCode
    public void trackInterstitial() {

        Answers.getInstance().logCustom(new CustomEvent("Interstitial Watched"));

    }

    @UsedByNativeCode
    public int getDeviceYear() {

        // Returns -1 when the activity has not been set.
        return UtilityBridge.activity != null ? YearClass.get(UtilityBridge.activity) : -1;

    }

}
