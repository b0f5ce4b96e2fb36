// Stand-in for the Flurry analytics service (not reachable here): the session and each event, with
// its parameters, are written to the Android log under the tag "FlurryAgent". Events logged before
// init are dropped, as no session is open for them.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static String sApiKey = null;

    public static void init(Context context, String apiKey) {
        sApiKey = apiKey;
        Log.i(TAG, "session " + apiKey);
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        if (sApiKey == null) {
            Log.w(TAG, "not initialised, dropped " + eventName);
            return;
        }
        Log.i(TAG, "event " + eventName + " " + parameters + (timed ? " timed" : ""));
    }
}
