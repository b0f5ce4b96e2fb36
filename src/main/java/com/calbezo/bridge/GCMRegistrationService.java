package com.calbezo.bridge;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Fetches the GCM token on the IntentService worker thread, where the blocking getToken call may
 * run.
 */
public class GCMRegistrationService extends IntentService {

    private static final String TAG = GCMRegistrationService.class.getSimpleName();

    // GCM Sender ID associated to the project
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GCMRegistrationService() {

        // This name also names the worker thread.
        super(TAG);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {

            // Get the default InstanceID instance
            InstanceID instanceID = InstanceID.getInstance(this);

            // Get the GCM Token
            String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.d(TAG, "GCM Token: " + token);

            // Send registration with token
            UtilityBridge.registerPushDevice(token);

            // Store the registration status
            UtilityBridge.storeRegistrationId(this, token);

        } catch (Exception e) {

            // If an exception happens while fetching the new token or updating our registration data
            // Store an empty string, which means we failed
            UtilityBridge.storeRegistrationId(this, "");

        }

        // Notify UI that registration has completed
        Intent registrationCompleted = new Intent("REGISTRATION_COMPLETE");

        // Sent after success and failure alike. Listeners must read the stored id, where an empty
        // string means failure.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationCompleted);

    }

}
