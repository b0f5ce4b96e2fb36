package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;

import com.calbezo.bridge.AudioBridge;
import com.calbezo.bridge.UtilityBridge;
import com.calbezo.bridge.sdk.AppNextBridge;
import com.calbezo.bridge.sdk.FacebookBridge;
import com.calbezo.bridge.sdk.FlurryBridge;
import com.calbezo.bridge.sdk.FyberBridge;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands itself to the bridges that native code calls, and passes activity
 * results on to Facebook and, for Fyber's ads, to native code.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * True while the game is on screen; music is resumed or unducked only then.
     */
    public static boolean isVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        UtilityBridge.activity = this;
        AudioBridge.activity = this;
        AppNextBridge.activity = this;
        FyberBridge.activity = this;
        FlurryBridge.activity = this;

        FacebookBridge.init(this);

    }

    @Override
    protected void onResume() {

        super.onResume();

        isVisible = true;

    }

    @Override
    protected void onPause() {

        super.onPause();

        isVisible = false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        FacebookBridge.getCallbackManager().onActivityResult(requestCode, resultCode, data);

        if (requestCode == FyberBridge.REWARDED_VIDEO_REQUEST_CODE) {

            FyberBridge.fyberAdStopped(resultCode != RESULT_OK);

        } else if (requestCode == FyberBridge.INTERSTITIAL_REQUEST_CODE) {

            FyberBridge.fyberInterstitialStopped();

        }

    }

    @Override
    protected void onDestroy() {

        FacebookBridge.destroy();

        super.onDestroy();

    }

    /**
     * An AppNext video now covers the game, so it counts as not visible until onResume.
     */
    public void appNextVideoShown() {

        isVisible = false;

    }

}
