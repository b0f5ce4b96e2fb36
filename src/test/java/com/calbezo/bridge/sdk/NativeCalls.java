/*
 * Robolectric shadows that replace the bridges' native callbacks. Each call appends one line to a
 * single list that the tests compare against: the method's short name, followed by its arguments.
 */
package com.calbezo.bridge.sdk;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the native side of the ad and Facebook bridges: each callback is recorded as a line.
 */
public class NativeCalls {

    /**
     * Static and shared by all shadows and tests; nothing here clears it, so each test empties it
     * before use.
     */
    static final List<String> calls = new ArrayList<String>();

    /**
     * These shadow static methods, so no bridge instance is needed for them to record.
     */
    @Implements(AppNextBridge.class)
    public static class AppNext {
        @Implementation
        protected static void onAppNextAdLoaded() {
            calls.add("loaded");
        }

        @Implementation
        protected static void onAppNextAdClosed(boolean canceled) {
            calls.add("closed " + canceled);
        }

        @Implementation
        protected static void onAppNextAdEnded() {
            calls.add("ended");
        }

        @Implementation
        protected static void onAppNextAdError() {
            calls.add("error");
        }
    }

    @Implements(FyberBridge.class)
    public static class Fyber {
        @Implementation
        protected static void fyberAdReceived() {
            calls.add("adReceived");
        }

        @Implementation
        protected static void fyberAdRequestError() {
            calls.add("adRequestError");
        }

        /**
         * The flag is appended as text, for example adStopped true.
         */
        @Implementation
        protected static void fyberAdStopped(boolean canceled) {
            calls.add("adStopped " + canceled);
        }

        @Implementation
        protected static void fyberGotReward() {
            calls.add("gotReward");
        }

        @Implementation
        protected static void fyberInterstitialRequestError() {
            calls.add("interstitialRequestError");
        }

        @Implementation
        protected static void fyberInterstitialStopped() {
            calls.add("interstitialStopped");
        }
    }

    /**
     * Unlike the ad shadows, these are instance methods, so they apply to each
     * FacebookNativeListener object.
     */
    @Implements(FacebookNativeListener.class)
    public static class Facebook {
        @Implementation
        protected void onLogin(int pNativeListener, String message) {
            // An empty message still leaves the space after the listener, giving login 7 with a
            // trailing space.
            calls.add("login " + pNativeListener + " " + message);
        }

        @Implementation
        protected void onApi(int pNativeListener, String tag, String message) {
            calls.add("api " + pNativeListener + " " + tag + " " + message);
        }
    }
}
