// Stand-in for the AppNext ad service (not reachable here): a RewardedVideo callback.
package com.appnext.core.callbacks;

public interface OnAdClosed {

    void onAdClosed();
}
