/*
 * Forwards native calls to the Flurry analytics SDK; the static activity must be set before
 * startSession, and logEvent expects parameters to be a Map.
 */
package com.calbezo.bridge.sdk;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.spotify.jni.annotations.UsedByNativeCode;

import java.util.Map;

public class FlurryBridge {

    public static Activity activity;

    @UsedByNativeCode
    public void startSession(String apiKey) {

        FlurryAgent.init(activity, apiKey);
    }

    @UsedByNativeCode
    public void logEvent(String eventName, Object parameters, boolean timed) {

        FlurryAgent.logEvent(eventName, (Map)parameters, timed);
    }

}
