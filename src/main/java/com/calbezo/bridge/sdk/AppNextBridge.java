/*
 * Wraps the AppNext rewarded-video SDK for native game code. createAd builds a RewardedVideo bound
 * to the shared activity, wires its load, close, video-end and error events to static native
 * callbacks, and returns the ad as an opaque Object. Native code keeps that handle and passes it
 * back into loadAd, isAdLoaded and showAd, which cast it back to RewardedVideo. The static
 * activity must be assigned before createAd or showAd runs, since both use it directly.
 */
package com.calbezo.bridge.sdk;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnVideoEnded;
import com.spotify.jni.annotations.UsedByNativeCode;

import org.cocos2dx.cpp.AppActivity;

@SuppressWarnings("unused")
public class AppNextBridge {

    private final static String TAG = AppNextBridge.class.getSimpleName();

    /**
     * Shared host activity, assigned from outside this class; createAd passes it to the SDK and
     * showAd notifies it, so it must be set first.
     */
    public static AppActivity activity;

    public static native void onAppNextAdLoaded();
    public static native void onAppNextAdClosed(boolean canceled);
    public static native void onAppNextAdEnded();
    public static native void onAppNextAdError();

    @UsedByNativeCode
    public Object createAd(String placementID) {

        RewardedVideo rewardedVideo = new RewardedVideo(activity, placementID);

        rewardedVideo.setShowClose(false);
        rewardedVideo.setVideoLength("30");

        rewardedVideo.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded() {
                onAppNextAdLoaded();
            }
        });
        rewardedVideo.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
                // The close callback always reports false for canceled, so no close reaches native
                // code as canceled from this path.
                onAppNextAdClosed(false);
            }
        });
        rewardedVideo.setOnVideoEndedCallback(new OnVideoEnded() {
            @Override
            public void videoEnded() {
                onAppNextAdEnded();
            }
        });
        rewardedVideo.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                onAppNextAdError();
            }
        });

        // Returned as Object so the native side can hold it without knowing the SDK type; that
        // same instance must be passed back into loadAd, isAdLoaded and showAd.
        return rewardedVideo;
    }

    @UsedByNativeCode
    public void loadAd(Object ad) {

        RewardedVideo rewardedVideo = (RewardedVideo)ad;
        // A null handle is ignored, and the cast above throws ClassCastException for any handle
        // that is not a RewardedVideo.
        if(rewardedVideo != null) {
            rewardedVideo.loadAd();
        }
    }

    @UsedByNativeCode
    public boolean isAdLoaded(Object ad) {

        RewardedVideo rewardedVideo = (RewardedVideo)ad;

        if(rewardedVideo != null) {

            return rewardedVideo.isAdLoaded();
        }

        return false;
    }

    @UsedByNativeCode
    public boolean showAd(Object ad) {

        RewardedVideo rewardedVideo = (RewardedVideo)ad;

        // Shows only after the SDK reports the ad loaded; calling it earlier returns false without
        // touching the activity.
        if(rewardedVideo != null && rewardedVideo.isAdLoaded()) {

            rewardedVideo.showAd();

            // Let the activity know an AppNext video is now on screen
            activity.appNextVideoShown();

            return true;
        }
        return false;
    }
}
