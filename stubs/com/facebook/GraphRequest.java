// Stand-in for the Facebook sign-in service's graph API (not reachable here). executeAsync answers
// on the main thread: "me" gives the token's user id, "me/friends" an empty list, any other path
// an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private HttpMethod httpMethod = HttpMethod.GET;
    private Object tag = null;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getError() == null ? parse(response) : null, response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getError() == null ? parse(response).optJSONArray("data") : null, response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    private static JSONObject parse(GraphResponse response) {
        try {
            return new JSONObject(response.getRawResponse());
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
    }

    /**
     * The stand-in's answers have fixed fields, so the parameters are not read.
     */
    public void setParameters(Bundle parameters) {
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Makes no network call and returns nothing: the answer is built from the path alone and
     * posted to the main looper. The Facebook SDK's executeAsync sends the request and returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(execute());
            }
        });
    }

    private GraphResponse execute() {
        try {
            if (graphPath.equals("me")) {
                return new GraphResponse(this, new JSONObject().put("id", accessToken.getUserId()).toString(), null);
            }
            if (graphPath.equals("me/friends")) {
                return new GraphResponse(this, new JSONObject().put("data", new JSONArray()).toString(), null);
            }
            String message = httpMethod + " " + graphPath + ": unknown path";
            return new GraphResponse(this, new JSONObject().put("error", new JSONObject().put("message", message)).toString(),
                    new FacebookRequestError(message));
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
    }
}
