// Stand-in for the Fyber ad service: request(context) answers on the main thread with an intent
// that carries the ad's format once Fyber was started for an app id, else with a request error.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public abstract class Requester {

    private final RequestCallback callback;
    private final AdFormat adFormat;

    Requester(RequestCallback callback, AdFormat adFormat) {
        this.callback = callback;
        this.adFormat = adFormat;
    }

    /**
     * Called once the ad was delivered.
     */
    void delivered() {
    }

    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!Fyber.isStarted()) {
                    callback.onRequestError(RequestError.SDK_NOT_STARTED);
                    return;
                }
                callback.onAdAvailable(new Intent().putExtra(AdFormat.EXTRA_AD_FORMAT, adFormat.name()));
                delivered();
            }
        });
    }
}
