// Stand-in for the Fyber ad service: requests a rewarded video. Its videos need no watching, so
// the reward is asked for as soon as the ad is delivered.
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester extends Requester {

    private VirtualCurrencyRequester virtualCurrencyRequester = null;

    private RewardedVideoRequester(RequestCallback callback) {
        super(callback, AdFormat.REWARDED_VIDEO);
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester requester) {
        virtualCurrencyRequester = requester;
        return this;
    }

    @Override
    void delivered() {
        if (virtualCurrencyRequester != null) {
            virtualCurrencyRequester.reward();
        }
    }
}
