// Stand-in for the GCM client (not served): the scope that InstanceID tokens are asked for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
