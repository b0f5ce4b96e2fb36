/*
 * Turns Facebook login and Graph results into strings and passes them to two native methods,
 * always with the native handle given to the constructor. A login with a token sends a one-field
 * JSON object holding the token; cancel and error send an empty string. A Graph result sends the
 * request's tag and the raw response body, each of which falls back to an empty string.
 */
package com.calbezo.bridge.sdk;

import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;

public class FacebookNativeListener
{
    public int pNativeListener = 0;

    public FacebookNativeListener(int pNativeListener) { this.pNativeListener = pNativeListener; }

    public void onLoginSuccessWithToken(String token) {

        // Built by plain concatenation; for example, token abc yields the text { "accessToken":
        // "abc" }.
        String loginData =
                "{ " +
                        "\"accessToken\": \""+ token +"\" " +
                        "}";
        onLogin(pNativeListener, loginData);
    }

    public void onLoginSuccess(LoginResult loginResult) {

        AccessToken accessToken = loginResult.getAccessToken();

        String loginData =
                "{ " +
                        "\"accessToken\": \""+ accessToken.getToken() +"\" " +
                        "}";

        onLogin(pNativeListener, loginData);
    }

    public void onLoginCancel() {

        onLogin(pNativeListener, "");
    }

    public void onLoginError() {

        onLogin(pNativeListener, "");
    }

    public void onGraphCompleted(GraphResponse graphResponse) {

        String tag = "";
        String graphData = "";

        Object object = graphResponse.getRequest().getTag();
        // A tag is forwarded only when its exact class is String; any other tag type leaves tag
        // empty.
        if (object.getClass().equals(String.class)) {   // Potentially a String
            tag = (String)object;
        }

        // A response with no raw body is sent as an empty string, so native code gets the tag even
        // when no data came back.
        if (graphResponse.getRawResponse() != null) {
            graphData = graphResponse.getRawResponse();
        }

        onApi(pNativeListener, tag, graphData);
    }

    private native void onLogin(int pNativeListener, String message);

    private native void onApi(int pNativeListener, String tag, String message);
}
