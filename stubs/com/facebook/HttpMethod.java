// Stand-in for the Facebook sign-in service: a graph request's method.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
