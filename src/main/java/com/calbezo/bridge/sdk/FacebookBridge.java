/*
 * Exposes Facebook login and Graph API calls to native code through static methods, and reports
 * results back through one FacebookNativeListener that wraps a native listener handle. init must
 * run first: it stores the activity, creates the CallbackManager that the host activity reads
 * through getCallbackManager, and creates an AccessTokenTracker that destroy later stops. login,
 * api and the token getters all read the SDK's current access token, so login state lives in the
 * SDK rather than in fields here. Every result callback checks the listener for null and drops the
 * result when none is set.
 */
package com.calbezo.bridge.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.spotify.jni.annotations.UsedByNativeCode;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookBridge {

    private static Activity sActivity = null;
    private static CallbackManager sCallbackManager = null;
    private static AccessTokenTracker sAccessTokenTracker = null;
    /**
     * Holds one listener at a time, replaced by setListener; the login and Graph callbacks read it
     * later on the SDK's own schedule, so results that arrive while it is null are lost.
     */
    private static FacebookNativeListener sNativeListener = null;

    /**
     * Must run before login and before destroy; destroy dereferences the tracker created here, and
     * login does nothing while sActivity is null.
     */
    public static void init(Activity activity) {

        sActivity = activity;

        // Get a reference to this in order to use in all other methods
        //
        sCallbackManager = CallbackManager.Factory.create();


        // For tracking the current token
        //
        sAccessTokenTracker =
                new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(
                            AccessToken oldAccessToken,
                            AccessToken currentAccessToken) {

                        // Sets the access token
                        //
                        AccessToken.setCurrentAccessToken(currentAccessToken);
                    }
                };
    }

    /**
     * The host activity forwards its activity results through this manager; the FacebookCallback
     * registered in login is only invoked once that happens.
     */
    public static CallbackManager getCallbackManager() {
        return sCallbackManager;
    }

    public static void destroy() {

        // Stops tracking access token changes
        //
        sAccessTokenTracker.stopTracking();
    }

    /**
     * The int handle is owned by native code; it is stored unchanged and passed back as the first
     * argument of every onLogin and onApi call.
     */
    @UsedByNativeCode
    public static void setListener(int pNativeListener)
    {
        sNativeListener = new FacebookNativeListener(pNativeListener);
    }

    @UsedByNativeCode
    public static void login(String[] permissions)
    {
        // Without init nothing happens and no listener method runs, so native code gets no answer
        // at all.
        if (sActivity != null) {

            // An existing token short-circuits the login flow: the listener gets the stored token
            // at once, and the requested permissions are not compared with it.
            if (AccessToken.getCurrentAccessToken() != null) {

                if (sNativeListener != null) {

                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    sNativeListener.onLoginSuccessWithToken(accessToken.getToken());
                }
            }
            else {

                ArrayList<String> permissionList = new ArrayList<String>();
                // Copies the native String array into a list because logInWithReadPermissions
                // takes a collection of permission names.
                Collections.addAll(permissionList, permissions);

                // The callback is registered again on every login call before the flow starts; its
                // result arrives later through sCallbackManager, not on this call stack.
                LoginManager.getInstance().registerCallback(sCallbackManager,
                        new FacebookCallback<LoginResult>() {

                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                Log.i("Tesla Tubes", "Facebook Login Result: SUCCESS");

                                if (sNativeListener != null) {
                                    sNativeListener.onLoginSuccess(loginResult);
                                }
                            }

                            @Override
                            public void onCancel() {
                                Log.i("Tesla Tubes", "Facebook Login Result: CANCELLED");

                                if (sNativeListener != null) {
                                    // Cancel and error both end as an empty login message, so
                                    // native code cannot tell them apart from the data it
                                    // receives.
                                    sNativeListener.onLoginCancel();
                                }
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                Log.i("Tesla Tubes", "Facebook Login Result: ERROR");
                                Log.e("Tesla Tubes", "Error: " + exception.toString());

                                if (sNativeListener != null) {
                                    sNativeListener.onLoginError();
                                }
                            }
                        });

                LoginManager.getInstance().logInWithReadPermissions(sActivity, permissionList);
            }
        }
    }

    @UsedByNativeCode
    public static void logout()
    {
        LoginManager.getInstance().logOut();
    }

    @UsedByNativeCode
    public static boolean isLoggedIn()
    {
        return AccessToken.getCurrentAccessToken() != null;
    }

    @UsedByNativeCode
    public static void api(String graphPath, String httpMethod, String requestTag)
    {
        // With no current token the call returns silently and native code receives no onApi
        // result.
        if (AccessToken.getCurrentAccessToken() != null) {

            // Prefixes are tested in order, with or without a leading slash: "/me/friends" goes
            // here, "/me/picture" fails this test and matches the "me" test in the next branch,
            // and any other path reaches the generic request.
            if (graphPath.startsWith("/me/friends") || graphPath.startsWith("me/friends")) {   // Must have /me with friends call

                // newMyFriendsRequest builds its own path, so graphPath serves only the prefix
                // test here, and httpMethod is not used in this branch.
                GraphRequest request = GraphRequest.newMyFriendsRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONArrayCallback() {

                            @Override
                            public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                                if (response.getError() != null) {
                                    Log.e("Facebook", "onGraphCompleted: " + response.getError().getErrorMessage());
                                }

                                if (sNativeListener != null) {
                                    sNativeListener.onGraphCompleted(response);
                                }
                            }
                        });

                // NOTE: We set limit to 1000
                //
                Bundle params = new Bundle();
                // The page limit and field list are set here and replace any query text the caller
                // put in graphPath.
                params.putString("limit", "1000");
                params.putString("fields", "id,name");
                request.setParameters(params);

                // The tag travels with the request and is read back in
                // FacebookNativeListener.onGraphCompleted, so native code can match each reply to
                // its call.
                request.setTag(requestTag);
                request.executeAsync();
            }
            else if (graphPath.startsWith("/me") || graphPath.startsWith("me")) {    // Must have /me without /me/friends call

                // As with friends, the rest of graphPath and httpMethod are not used; this branch
                // always asks for the email and verified fields.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (response.getError() != null) {
                                    Log.e("Facebook", "onGraphCompleted: " + response.getError().getErrorMessage());
                                }

                                if (sNativeListener != null) {
                                    sNativeListener.onGraphCompleted(response);
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "email,verified");
                request.setParameters(parameters);

                request.setTag(requestTag);
                request.executeAsync();
            }
            else {

                // Any other graph path is requested as is
                GraphRequest request = GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        graphPath,
                        new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (response.getError() != null) {
                                    Log.e("Facebook", "onGraphCompleted: " + response.getError().getErrorMessage());
                                }

                                if (sNativeListener != null) {
                                    sNativeListener.onGraphCompleted(response);
                                }
                            }
                        });

                // Only this branch applies httpMethod; when it is null the request keeps the SDK's
                // default method.
                if (httpMethod != null) {
                    request.setHttpMethod(stringToHttpMethod(httpMethod));
                }
                request.setTag(requestTag);
                request.executeAsync();
            }
        }
    }

    @UsedByNativeCode
    public static String getAccessToken() { return (AccessToken.getCurrentAccessToken() == null) ? "" : AccessToken.getCurrentAccessToken().getToken(); }

    @UsedByNativeCode
    public static long getAccessTokenExpireDate()
    {
        // Returns the expiry in milliseconds since the epoch, from Date.getTime, or -1 when there
        // is no current token.
        return (AccessToken.getCurrentAccessToken() == null) ? -1 : AccessToken.getCurrentAccessToken().getExpires().getTime();
    }

    @UsedByNativeCode
    public static String getAccessTokenUserId() { return (AccessToken.getCurrentAccessToken() == null) ? "" : AccessToken.getCurrentAccessToken().getUserId(); }

    /**
     * Matching is exact and case-sensitive: "POST" gives POST, but "post", "PUT" and null all fall
     * back to GET.
     */
    private static HttpMethod stringToHttpMethod(String httpMethod) {

        if (httpMethod == null) {
            return HttpMethod.GET;
        } else if (httpMethod.equals("GET")) {
            return HttpMethod.GET;
        } else if (httpMethod.equals("POST")) {
            return HttpMethod.POST;
        } else if (httpMethod.equals("DELETE")) {
            return HttpMethod.DELETE;
        } else {
            return HttpMethod.GET;
        }
    }
}
