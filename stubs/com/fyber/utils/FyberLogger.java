// Stand-in for the Fyber ad service: its logging switch, which the stand-in has no log for.
package com.fyber.utils;

public class FyberLogger {

    public static void enableLogging(boolean enabled) {
    }
}
