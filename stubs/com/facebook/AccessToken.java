// Stand-in for the Facebook sign-in service (not reachable here): the current access token.
// Trackers hear of the current token only when it changes.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessToken {

    static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    private static AccessToken sCurrent = null;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = sCurrent;
        if (old == accessToken) {
            return;
        }
        sCurrent = accessToken;
        // Trackers are called here at once, in creation order; the Facebook SDK delivers the
        // change as a local broadcast instead.
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(trackers)) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }
}
