// Stand-in for the Fyber ad service: why a request failed.
package com.fyber.requesters;

public enum RequestError {
    SDK_NOT_STARTED("Fyber was not started for an app id");

    private final String description;

    RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
