/*
 * Reads the app's own package info to check for the permissions and services that push messaging
 * needs, and logs each one that is absent. A single package manager call returns both the
 * requested permissions and the declared services. Their names are merged into one set, and each
 * name in the fixed PERMISSIONS and SERVICES lists is looked up in it. A missing name from either
 * list is reported the same way and makes the result false.
 */
package com.calbezo.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.calbezo.Manifest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks that the app's manifest declares what push notifications need.
 */
public class ConfigurationChecker {

    private static final String TAG = ConfigurationChecker.class.getSimpleName();

    /**
     * Compared as exact strings with the manifest's requested permissions; the first name comes
     * from the app's generated Manifest class.
     */
    private static final String[] PERMISSIONS = { Manifest.permission.C2D_MESSAGE, "com.google.android.c2dm.permission.RECEIVE",
            "android.permission.INTERNET", "android.permission.WAKE_LOCK" };

    /**
     * Fully qualified class names, the form the package manager reports in ServiceInfo.name.
     */
    private static final String[] SERVICES = { GCMListener.class.getName(), GCMRegistrationService.class.getName() };

    /**
     * Logs a warning for each permission or service that is missing, and returns true when none is.
     */
    public static boolean checkPushConfiguration(Context context) {

        PackageInfo info;

        try {

            info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);

        } catch (PackageManager.NameNotFoundException e) {

            Log.w(TAG, "Package not found: " + context.getPackageName());
            return false;

        }

        Set<String> declared = new HashSet<String>();

        // Either array is null when the manifest declares none of that kind, so each one is
        // checked before use.
        if (info.requestedPermissions != null) {

            declared.addAll(Arrays.asList(info.requestedPermissions));

        }

        if (info.services != null) {

            for (ServiceInfo service : info.services) {

                declared.add(service.name);

            }

        }

        // The method never returns early, so every missing entry gets its own warning.
        boolean available = true;

        for (String name : PERMISSIONS) {

            if (!declared.contains(name)) {

                Log.w(TAG, "Missing permission: " + name);
                available = false;

            }

        }

        for (String name : SERVICES) {

            if (!declared.contains(name)) {

                Log.w(TAG, "Missing service: " + name);
                available = false;

            }

        }

        return available;

    }

}
