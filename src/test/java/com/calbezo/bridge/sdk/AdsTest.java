/*
 * Drives the AppNext and Fyber bridges under Robolectric, with the native callbacks replaced by
 * NativeCalls shadows that record each call as a string in NativeCalls.calls. start clears that
 * list and builds AppActivity, whose onCreate gives the bridges their activity. Fyber's shown ads
 * start activities for result; answering them through the activity shadow runs
 * AppActivity.onActivityResult, which routes the request codes back to the bridge's stop
 * callbacks.
 */
package com.calbezo.bridge.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * AppNext and Fyber ads, from the start, with the native callbacks recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeCalls.AppNext.class, NativeCalls.Fyber.class, NativeCalls.Facebook.class })
public class AdsTest {

    private AppActivity activity;

    @Before
    public void start() {
        NativeCalls.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void appNextLoadsShowsAndErrs() {
        AppNextBridge bridge = new AppNextBridge();
        Object ad = bridge.createAd("placement-1");
        // An ad that has not loaded cannot be shown.
        assertFalse(bridge.showAd(ad));

        bridge.loadAd(ad);
        ShadowLooper.idleMainLooper();
        assertTrue(bridge.isAdLoaded(ad));
        assertTrue(bridge.showAd(ad));
        // Setup's onResume had made the game visible; after the ad is shown, AppActivity.isVisible
        // is false.
        assertFalse(AppActivity.isVisible);
        ShadowLooper.idleMainLooper();
        // After the looper runs, the shown ad no longer counts as loaded.
        assertFalse(bridge.isAdLoaded(ad));

        // An ad with an empty placement fails to load and reports "error".
        bridge.loadAd(bridge.createAd(""));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("loaded", "ended", "closed false", "error"), NativeCalls.calls);
    }

    @Test
    public void fyberVideoAndInterstitial() {
        FyberBridge bridge = new FyberBridge();
        bridge.initialize("app-1", "secret");
        bridge.requestVideo(false);
        assertTrue(bridge.isDoingVideoRequest());
        // The first request is still in progress; the true request completes once the looper runs,
        // giving a video and two native calls.
        bridge.requestVideo(true);
        ShadowLooper.idleMainLooper();
        assertTrue(bridge.hasVideo());
        assertEquals(List.of("adReceived", "gotReward"), NativeCalls.calls);

        // Showing uses up the video, so a second show fails until another request.
        assertTrue(bridge.showVideo());
        assertFalse(bridge.hasVideo());
        assertFalse(bridge.showVideo());
        ShadowActivity.IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FyberBridge.REWARDED_VIDEO_REQUEST_CODE, video.requestCode);
        // RESULT_CANCELED is not RESULT_OK, so AppActivity calls fyberAdStopped(true), which is
        // recorded as "adStopped true".
        shadowOf(activity).receiveResult(video.intent, Activity.RESULT_CANCELED, null);

        bridge.requestInterstitial(false);
        ShadowLooper.idleMainLooper();
        assertTrue(bridge.hasInterstitial());
        assertTrue(bridge.showInterstitial());
        assertFalse(bridge.showInterstitial());
        ShadowActivity.IntentForResult interstitial = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FyberBridge.INTERSTITIAL_REQUEST_CODE, interstitial.requestCode);
        // The interstitial code calls fyberInterstitialStopped whatever the result.
        shadowOf(activity).receiveResult(interstitial.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("adReceived", "gotReward", "adStopped true", "interstitialStopped"), NativeCalls.calls);
    }

    @Test
    public void fyberRequestsFailWhenNotStarted() {
        FyberBridge bridge = new FyberBridge();
        // With an empty id and secret, each request reports its own error, and nothing is left
        // pending or available.
        bridge.initialize("", "");
        bridge.requestVideo(false);
        bridge.requestInterstitial(false);
        ShadowLooper.idleMainLooper();
        assertFalse(bridge.hasVideo() || bridge.isDoingVideoRequest() || bridge.hasInterstitial());
        assertEquals(List.of("adRequestError", "interstitialRequestError"), NativeCalls.calls);
    }
}
