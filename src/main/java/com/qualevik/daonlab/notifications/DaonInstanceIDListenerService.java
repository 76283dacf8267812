package com.qualevik.daonlab.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * This service is used to generate new token
 * in case token from GCM become invalid.
 */
public class DaonInstanceIDListenerService extends InstanceIDListenerService {


    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, RegistrationIntentService.class);

        // True asks RegistrationIntentService to fetch a fresh token and send it to the server,
        // not to delete it.
        intent.putExtra(RegistrationIntentService.NOTIF_RECEIVE, true);

        // Token work involves network calls, so it is handed to the IntentService rather than run
        // here.
        startService(intent);
    }
}
