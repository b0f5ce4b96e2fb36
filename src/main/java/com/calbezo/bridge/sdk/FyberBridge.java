/*
 * Drives Fyber rewarded-video and interstitial ads for native code and reports each outcome
 * through static native callbacks. initialize must run first: it starts the SDK and builds the
 * three callbacks that requestVideo and requestInterstitial later hand to requesters on the UI
 * thread. When a request succeeds, its callback stores the ad Intent and sets a ready flag;
 * showVideo or showInterstitial then launches that Intent with startActivityForResult and clears
 * both. The flags are volatile because native code polls them while the SDK callbacks change them,
 * and rewards arrive separately through the virtual currency callback.
 */
package com.calbezo.bridge.sdk;

import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.utils.FyberLogger;
import com.spotify.jni.annotations.UsedByNativeCode;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressWarnings("unused")
public class FyberBridge {

    /**
     * Each ad format gets its own code from getRequestCode, so the launched ad activities return
     * their results under different request codes.
     */
    public static final int OFFER_WALL_REQUEST_CODE = 1337;
    public static final int REWARDED_VIDEO_REQUEST_CODE = 1338;
    public static final int INTERSTITIAL_REQUEST_CODE = 1339;

    private static String TAG = FyberBridge.class.getSimpleName();

    public static Cocos2dxActivity activity;

    private volatile boolean mHasVideo = false;
    private RequestCallback mVideoCallback;
    private volatile boolean mHasInterstitial = false;
    private RequestCallback mInterstitialCallback;
    private VirtualCurrencyCallback mVirtualCurrencyCallback;

    /**
     * True while a video request is in flight; requestVideo ignores calls while it is set, and
     * every outcome of mVideoCallback clears it.
     */
    private volatile boolean mDoingVideoRequest = false;

    /**
     * Intents supplied by the SDK when an ad is ready; each is held until it is shown or until a
     * forced request drops it.
     */
    private Intent mVideoIntent = null;
    private Intent mInterstitialIntent = null;

    public static native void fyberAdReceived();
    public static native void fyberAdRequestError();
    public static native void fyberAdStartError();
    public static native void fyberAdStarted();
    public static native void fyberAdStopped(boolean canceled);
    public static native void fyberVCSError();
    public static native void fyberGotReward();
    public static native void fyberInterstitialRequestError();
    public static native void fyberInterstitialStartError();
    public static native void fyberInterstitialStarted();
    public static native void fyberInterstitialStopped();

    @UsedByNativeCode
    public void initialize(String appId, String securityToken) {

        // Both user notifications are turned off, so completion and reward reach the game only
        // through the native callbacks.
        Fyber.with(appId, activity)
                .withSecurityToken(securityToken)
                .start()
                .notifyUserOnCompletion(false)
                .notifyUserOnReward(false);

        FyberLogger.enableLogging(false);

        // Every path in this callback clears mDoingVideoRequest so a new request can start; only
        // onAdAvailable sets mHasVideo.
        mVideoCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                // user can be redirected to an activity requiring resources, provided by the passed intent
                // (redirection should be done through startActivityForResult(), using the passed request code)
                mVideoIntent = intent;
                mHasVideo = true;
                mDoingVideoRequest = false;

                fyberAdReceived();
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                // we can request again if we wish
                mHasVideo = false;
                mDoingVideoRequest = false;

                // No video on offer is reported through fyberAdStartError, while a failed request
                // uses fyberAdRequestError, so native code sees two separate failures.
                fyberAdStartError();
            }

            @Override
            public void onRequestError(RequestError requestError) {

                // request error: check internet connection, pub0 token and security token
                mHasVideo = false;
                mDoingVideoRequest = false;

                Log.d(TAG, "Video: RequestError Reason = " + requestError.getDescription());

                fyberAdRequestError();
            }
        };

        // The interstitial callback tracks no in-flight state, and onAdAvailable sends no native
        // notification, so native code learns of a ready interstitial by polling hasInterstitial.
        mInterstitialCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                // user can be redirected to an activity requiring resources, provided by the passed intent
                // (redirection should be done through startActivityForResult(), using the passed request code)
                mInterstitialIntent = intent;
                mHasInterstitial = true;
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                // we can request again if we wish
                mHasInterstitial = false;

                fyberInterstitialStartError();
            }

            @Override
            public void onRequestError(RequestError requestError) {

                // request error: check internet connection, pub0 token and security token
                mHasInterstitial = false;

                Log.d(TAG, "Interstitial: RequestError Reason = " + requestError.getDescription());

                fyberInterstitialRequestError();
            }
        };

        // Attached to each video request; the error and request-failure paths both report
        // fyberVCSError, and success reports fyberGotReward.
        mVirtualCurrencyCallback = new VirtualCurrencyCallback() {

            @Override
            public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {

                // VCS returns an error
                fyberVCSError();
            }

            @Override
            public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {

                // VCS returns a success response
                fyberGotReward();
            }

            @Override
            public void onRequestError(RequestError requestError) {

                // VCS's request failed
                fyberVCSError();
            }
        };
    }

    @UsedByNativeCode
    public boolean hasVideo() {

        return mHasVideo;
    }

    @UsedByNativeCode
    public boolean isDoingVideoRequest() {

        return mDoingVideoRequest;
    }

    @UsedByNativeCode
    public void requestVideo(boolean force) {

        // While a request is pending every call is ignored, even one with force set to true.
        if (mDoingVideoRequest) {
            // do nothing
        } else {
            // force drops a ready video so that a fresh one is fetched; without force a ready
            // video makes the call a no-op, so mHasVideo true with force false returns before any
            // request.
            if (force) {
                mHasVideo = false;
                mVideoIntent = null;
            } else {
                // do nothing if we currently have a video to show
                if (mHasVideo) return;
            }

            // Set before posting to the UI thread, so a second call made before the request starts
            // already sees it as pending.
            mDoingVideoRequest = true;

            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A new currency requester is built for each video request and
                            // attached to it, reporting through mVirtualCurrencyCallback.
                            VirtualCurrencyRequester virtualCurrencyRequester =
                                    VirtualCurrencyRequester.create(mVirtualCurrencyCallback);

                            RewardedVideoRequester.create(mVideoCallback)
                                    .withVirtualCurrencyRequester(virtualCurrencyRequester)
                                    .request(activity);
                        }
                    }
            );
        }
    }

    @UsedByNativeCode
    public boolean showVideo() {

        if (mHasVideo && mVideoIntent != null) {

            // The request code comes from the format recorded in the intent, so a rewarded-video
            // intent is launched with REWARDED_VIDEO_REQUEST_CODE.
            AdFormat adFormat = AdFormat.fromIntent(mVideoIntent);

            activity.startActivityForResult(mVideoIntent, getRequestCode(adFormat));

            // Cleared right after launch so the same intent cannot be shown twice; another
            // requestVideo call is needed before the next show.
            mHasVideo = false;
            mVideoIntent = null;

            return true;
        }

        return false;
    }

    @UsedByNativeCode
    public boolean hasInterstitial() {

        return mHasInterstitial;
    }

    @UsedByNativeCode
    public void requestInterstitial(boolean force) {

        // There is no pending-request guard here, so each call that gets past this check posts a
        // new interstitial request.
        if (force) {
            mHasInterstitial = false;
            mInterstitialIntent = null;
        } else {
            // do nothing if we currently have an interstitial to show
            if (mHasInterstitial) return;
        }

        activity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    InterstitialRequester.create(mInterstitialCallback)
                            .request(activity);
                }
            }
        );
    }

    @UsedByNativeCode
    public boolean showInterstitial() {

        if (mHasInterstitial && mInterstitialIntent != null) {

            AdFormat adFormat = AdFormat.fromIntent(mInterstitialIntent);

            activity.startActivityForResult(mInterstitialIntent, getRequestCode(adFormat));

            // Cleared after launch, as in showVideo, so a new requestInterstitial call is needed
            // before the next show.
            mHasInterstitial = false;
            mInterstitialIntent = null;

            return true;
        }

        return false;
    }

    /**
     * Maps the ad format to its request code; any format not listed gives -1.
     */
    private int getRequestCode(AdFormat adFormat) {

        switch (adFormat) {
            case REWARDED_VIDEO:
                return REWARDED_VIDEO_REQUEST_CODE;

            case OFFER_WALL:
                return OFFER_WALL_REQUEST_CODE;

            case INTERSTITIAL:
                return INTERSTITIAL_REQUEST_CODE;

            default:
                return -1;
        }
    }
}
