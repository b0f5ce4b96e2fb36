// Stand-in for the Fyber ad service (not reachable here): start() records the app id that the
// requesters need; a start with no app id leaves the service unstarted.
package com.fyber;

import android.app.Activity;

public class Fyber {

    private static String sStartedAppId = null;

    private final String appId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public static boolean isStarted() {
        return sStartedAppId != null && !sStartedAppId.isEmpty();
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public Fyber start() {
        sStartedAppId = appId;
        return this;
    }

    public Fyber notifyUserOnCompletion(boolean notify) {
        return this;
    }

    public Fyber notifyUserOnReward(boolean notify) {
        return this;
    }
}
