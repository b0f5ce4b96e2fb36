/*
 * Checks FacebookBridge against the Facebook stubs, with the NativeCalls shadows turning each
 * answer meant for the native listener into a recorded line. A login is answered at once when a
 * token is present; otherwise it goes through the login screen, whose result is fed back to the
 * activity. Graph answers wait on the main looper.
 */
package com.calbezo.bridge.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Date;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Facebook login, token and graph calls, from the start, with the native listener recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NativeCalls.AppNext.class, NativeCalls.Fyber.class, NativeCalls.Facebook.class })
public class FacebookBridgeTest {

    private static final String[] PERMISSIONS = { "public_profile", "user_friends" };

    private AppActivity activity;

    @Before
    public void start() {
        // The record is static and shared by every test and shadow, so it must be emptied first.
        NativeCalls.calls.clear();
        // The current token is static too; a token left by an earlier test would turn a login into
        // an instant answer and let graph calls run.
        AccessToken.setCurrentAccessToken(null);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Any number works here: it only comes back as the second word of each recorded line.
        FacebookBridge.setListener(7);
    }

    @Test
    public void loginWithExistingTokenAndTokenAccessors() {
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "u1", new Date(5000)));
        FacebookBridge.login(PERMISSIONS);
        // No screen is started: with a token present, the answer is recorded synchronously, before
        // any looper is idled.
        assertEquals(List.of("login 7 { \"accessToken\": \"tok\" }"), NativeCalls.calls);
        assertTrue(FacebookBridge.isLoggedIn());
        assertEquals("tok", FacebookBridge.getAccessToken());
        assertEquals(5000, FacebookBridge.getAccessTokenExpireDate());
        assertEquals("u1", FacebookBridge.getAccessTokenUserId());

        FacebookBridge.logout();
        assertFalse(FacebookBridge.isLoggedIn());
        assertEquals("", FacebookBridge.getAccessToken());
        assertEquals(-1, FacebookBridge.getAccessTokenExpireDate());
        assertEquals("", FacebookBridge.getAccessTokenUserId());
    }

    @Test
    public void loginScreenResultGivesTokenOrEmpty() {
        loginWithResult(Activity.RESULT_CANCELED, new Intent());
        // A cancel and a result carrying an error are both reported with an empty message, which
        // gives the line login 7 with its trailing space.
        loginWithResult(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        assertFalse(FacebookBridge.isLoggedIn());

        // EXTRA_EXPIRES must be a long: the login stub reads it with getLongExtra, which would
        // give its default 0 for an int extra.
        loginWithResult(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "new")
                .putExtra(LoginManager.EXTRA_USER_ID, "u2").putExtra(LoginManager.EXTRA_EXPIRES, 9000L));
        assertEquals("u2", FacebookBridge.getAccessTokenUserId());
        assertEquals(List.of("login 7 ", "login 7 ", "login 7 { \"accessToken\": \"new\" }"), NativeCalls.calls);
    }

    @Test
    public void apiAnswersWithTheRequestTag() {
        FacebookBridge.api("/me", "GET", "t0");
        ShadowLooper.idleMainLooper();
        // Without a current token, api answers nothing at all, even after the looper has run.
        assertTrue(NativeCalls.calls.isEmpty());

        AccessToken.setCurrentAccessToken(new AccessToken("tok", "u1", new Date(5000)));
        FacebookBridge.api("/me", "GET", "t1");
        FacebookBridge.api("/me/friends", "GET", "t2");
        // The stub graph answers only me and me/friends, so these paths come back as errors that
        // name the method and the path without its leading slash.
        FacebookBridge.api("/scores", "POST", "t3");
        FacebookBridge.api("/scores", "DELETE", "t4");
        // A method string other than POST or DELETE ends up as GET, as the t5 answer shows.
        FacebookBridge.api("/scores", "put", "t5");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("api 7 t1 {\"id\":\"u1\"}", "api 7 t2 {\"data\":[]}",
                "api 7 t3 {\"error\":{\"message\":\"POST scores: unknown path\"}}",
                "api 7 t4 {\"error\":{\"message\":\"DELETE scores: unknown path\"}}",
                "api 7 t5 {\"error\":{\"message\":\"GET scores: unknown path\"}}"), NativeCalls.calls);
    }

    private void loginWithResult(int resultCode, Intent result) {
        FacebookBridge.login(PERMISSIONS);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
        shadowOf(activity).receiveResult(screen.intent, resultCode, result);
    }
}
