package com.calbezo.bridge;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted.
 */
public class RootUtils {

    /**
     * Where an su binary usually stands on a rooted device.
     */
    static String[] suPaths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" };

    /**
     * True when the build is signed with test keys or an su binary is present.
     */
    public static boolean isDeviceRooted() {

        String buildTags = Build.TAGS;

        if (buildTags != null && buildTags.contains("test-keys")) {

            return true;

        }

        for (String path : suPaths) {

            if (new File(path).exists()) {

                return true;

            }

        }

        return false;

    }

}
