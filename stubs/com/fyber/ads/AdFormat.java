// Stand-in for the Fyber ad service: the format that an ad's intent carries.
package com.fyber.ads;

import android.content.Intent;

public enum AdFormat {
    OFFER_WALL, REWARDED_VIDEO, INTERSTITIAL;

    public static final String EXTRA_AD_FORMAT = "ad_format";

    public static AdFormat fromIntent(Intent intent) {
        return valueOf(intent.getStringExtra(EXTRA_AD_FORMAT));
    }
}
