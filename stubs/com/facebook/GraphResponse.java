// Stand-in for the Facebook sign-in service: the answer to a graph request.
package com.facebook;

/**
 * Only raw text here; the SDK's GraphResponse also offers getJSONObject.
 */
public class GraphResponse {

    private final GraphRequest request;
    private final String rawResponse;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, String rawResponse, FacebookRequestError error) {
        this.request = request;
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
