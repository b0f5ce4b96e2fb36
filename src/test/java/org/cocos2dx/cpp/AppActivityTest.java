/*
 * Launches AppActivity through its full setup. Checks that it hands itself to each bridge, creates
 * the Facebook callback manager and keeps the static isVisible flag in step with pause and resume.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calbezo.bridge.AudioBridge;
import com.calbezo.bridge.UtilityBridge;
import com.calbezo.bridge.sdk.AppNextBridge;
import com.calbezo.bridge.sdk.FacebookBridge;
import com.calbezo.bridge.sdk.FlurryBridge;
import com.calbezo.bridge.sdk.FyberBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launching AppActivity hands it to every bridge and tracks its visibility.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchJoinsTheBridgesAndTracksVisibility() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        // assertSame demands the very same instance, held in each bridge's static field.
        assertSame(activity, UtilityBridge.activity);
        assertSame(activity, AudioBridge.activity);
        assertSame(activity, AppNextBridge.activity);
        assertSame(activity, FyberBridge.activity);
        assertSame(activity, FlurryBridge.activity);
        // For FacebookBridge, a non-null callback manager is the sign that launch set it up.
        assertNotNull(FacebookBridge.getCallbackManager());
        assertTrue(AppActivity.isVisible);

        // Pausing clears the flag and resuming sets it again, so the flag follows the foreground
        // state, not creation.
        controller.pause();
        assertFalse(AppActivity.isVisible);

        controller.resume();
        assertTrue(AppActivity.isVisible);
        controller.pause().stop().destroy();
    }
}
