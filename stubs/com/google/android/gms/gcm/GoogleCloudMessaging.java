// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging of Google Play services (GCM),
// which is not served by Maven Central. Only the scope constant the app passes to InstanceID.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
