// Stand-in for the AppNext ad service (not reachable here). loadAd answers on the main thread:
// loaded for a non-empty placement id, else an error. showAd plays a loaded ad at once: the video
// ends, then the ad closes, and it must be loaded again before the next show.
package com.appnext.ads.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private boolean loaded = false;
    private OnAdLoaded onAdLoaded;
    private OnAdClosed onAdClosed;
    private OnVideoEnded onVideoEnded;
    private OnAdError onAdError;

    public RewardedVideo(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setShowClose(boolean showClose) {
    }

    public void setVideoLength(String videoLength) {
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
        onVideoEnded = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    onAdError.adError("No placement id");
                } else {
                    loaded = true;
                    onAdLoaded.adLoaded();
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onVideoEnded.videoEnded();
                onAdClosed.onAdClosed();
            }
        });
    }
}
