/*
 * Calls UtilityBridge the way native code does, after start has built AppActivity so that
 * UtilityBridge.activity is set. Tests change process-wide state (the default TimeZone and Locale,
 * the static RootUtils.suPaths, Build fields and StatFs figures) and read the results back through
 * getDevice and the single getters. restore puts the saved defaults and su paths back after each
 * test. Tracking calls are checked through the Log lines written under the "Answers" and
 * "FlurryAgent" tags.
 */
package com.calbezo.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.webkit.WebView;

import com.calbezo.bridge.sdk.FlurryBridge;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device and utility jobs, called as native code calls them once AppActivity has started.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityBridgeTest {

    /**
     * Gives rootedByTestKeysOrSuBinary a folder where an su file can be created on demand.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Captured when the test instance is made, before any test changes the defaults, so restore
     * can put them back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private final String[] suPaths = RootUtils.suPaths;
    private AppActivity activity;
    private UtilityBridge bridge;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        bridge = new UtilityBridge();
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
        RootUtils.suPaths = suPaths;
    }

    @Test
    public void getDeviceFillsEveryField() {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("M1");
        ShadowBuild.setBrand("Brand");
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setTags("release-keys");
        // With no paths to probe, files on the machine running the test cannot mark the device as
        // rooted.
        RootUtils.suPaths = new String[0];
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // 4,000,000 blocks of 4096 bytes overflow an int when multiplied
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 0, 3000000);

        Device d = bridge.getDevice();

        assertEquals("Maker M1 (Brand)", d.model);
        assertTrue(d.systemVersion.startsWith("Android 15."));
        assertEquals("Asia/Kolkata", d.timezone);
        // The local time carries the Kolkata offset, with or without a colon.
        assertTrue(d.time, d.time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\+05:?30"));
        assertTrue(d.memoryTotal, d.memoryTotal.matches("\\d+ kB"));
        assertTrue(d.memoryFree, d.memoryFree.matches("\\d+ kB"));
        // 4,000,000 × 4096 / 1,048,576 = 15,625, so the sizes are in binary megabytes.
        assertEquals("15625 mB", d.diskTotal);
        // Free space comes from the 3,000,000 available blocks, not the zero free ones: 3,000,000
        // / 256 = 11,718.75.
        assertEquals("11718.75 mB", d.diskFree);
        assertNotNull(d.cpu);
        assertEquals("15", d.osVersion);
        // Release keys and no su paths make jailbroken false.
        assertFalse(d.jailbroken);
        assertEquals("+05:30", d.utcOffset);
    }

    @Test
    public void rootedByTestKeysOrSuBinary() throws Exception {
        // A single su path inside the temp folder, which does not exist yet.
        RootUtils.suPaths = new String[] { new File(temp.getRoot(), "su").getPath() };
        ShadowBuild.setTags("release-keys");
        assertFalse(bridge.getDevice().jailbroken);

        // "test-keys" anywhere in the tags is enough.
        ShadowBuild.setTags("dev-keys,test-keys");
        assertTrue(bridge.getDevice().jailbroken);

        ShadowBuild.setTags("release-keys");
        // Once the file exists, release keys no longer matter.
        temp.newFile("su");
        assertTrue(bridge.getDevice().jailbroken);
    }

    @Test
    public void timezoneOffsets() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("+05:30", bridge.getCurrentTimezoneOffset());
        // A negative offset keeps its sign and its 30 minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        assertEquals("-03:30", bridge.getCurrentTimezoneOffset());
        assertEquals("-03:30", bridge.getDevice().utcOffset);
    }

    @Test
    public void uptimeIdentifierCountryVersionAndYear() {
        // 90,500 ms of uptime gives 90 seconds, with the fraction dropped.
        SystemClock.setCurrentTimeMillis(90500);
        assertEquals(90, bridge.getUptime());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", bridge.getUniqueIdentifier());
        // An empty ANDROID_ID makes the identifier fall back to Build.SERIAL.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SERIAL9");
        assertEquals("SERIAL9", bridge.getUniqueIdentifier());

        Locale.setDefault(new Locale("en", "GB"));
        assertEquals("GB", bridge.getCountryCode());
        Locale.setDefault(new Locale("en"));
        // A locale without a country gives an empty code.
        assertEquals("", bridge.getCountryCode());

        assertEquals(2020110, bridge.getCurrentVersionCode());

        assertTrue(bridge.getDeviceYear() > 2000);
        // start builds a fresh AppActivity whose onCreate sets UtilityBridge.activity again, so
        // clearing it here does not reach other tests.
        UtilityBridge.activity = null;
        assertEquals(-1, bridge.getDeviceYear());
    }

    @Test
    public void copyToClipboard() {
        bridge.copyToClipboard("model: M1");
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // The clip is labelled "Device Information" whatever text it carries.
        assertEquals("Device Information", clip.getDescription().getLabel());
        assertEquals("model: M1", clip.getItemAt(0).getText());
    }

    @Test
    public void showWebViewShowsTheUrlAndCloses() {
        bridge.showWebView("https://example.com/terms", "Terms");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Terms", shadowOf(dialog).getTitle().toString());
        WebView webView = (WebView) shadowOf(dialog).getView();
        assertEquals("https://example.com/terms", shadowOf(webView).getLastLoadedUrl());
        assertTrue(dialog.isShowing());

        // The negative button closes the dialog, which shows up only after the looper runs.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /**
     * Each tracking call writes one line under "Answers", and the lines are compared in call
     * order.
     */
    @Test
    public void trackingReachesAnswersAndFlurry() {
        bridge.trackLevelStart(3);
        bridge.trackLevelEnd(3, true, 17);
        bridge.trackAdView(5);
        bridge.trackChallenge();
        bridge.trackHintUsed();
        bridge.trackInterstitial();
        assertEquals(List.of(
                "levelStart {levelName=Level 3}",
                "levelEnd {levelName=Level 3, score=17, success=false}",
                "custom Ad Watched {Total Count=5}",
                "custom Challenge Played {}",
                "custom Hint Used {}",
                "custom Interstitial Watched {}"), messages("Answers"));

        // FlurryBridge is called directly; the final true marks the event as timed.
        FlurryBridge flurry = new FlurryBridge();
        flurry.startSession("KEY1");
        flurry.logEvent("level_won", Collections.singletonMap("level", "3"), true);
        assertEquals(List.of("session KEY1", "event level_won {level=3} timed"), messages("FlurryAgent"));
    }

    /**
     * The messages logged under the tag, in order.
     */
    private static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).toList();
    }
}
