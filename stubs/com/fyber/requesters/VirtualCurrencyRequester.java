// Stand-in for the Fyber ad service: asks for the reward of the video it goes with.
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {

    private final VirtualCurrencyCallback callback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    void reward() {
        callback.onSuccess(new VirtualCurrencyResponse());
    }
}
