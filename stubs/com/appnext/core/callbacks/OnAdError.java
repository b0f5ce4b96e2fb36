// Stand-in for the AppNext ad service (not reachable here): a RewardedVideo callback.
package com.appnext.core.callbacks;

public interface OnAdError {

    void adError(String error);
}
