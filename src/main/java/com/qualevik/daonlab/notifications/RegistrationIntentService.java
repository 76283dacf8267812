package com.qualevik.daonlab.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.SubjectService;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * This Service ask for a token for the GCM service and save the given token on the DB and to Server
 *
 */

public class RegistrationIntentService extends IntentService {

    /**
     * Boolean extra: true registers a token with the server, false deletes it from GCM.
     */
    public static final String NOTIF_RECEIVE = "com.qualevik.daonlab.notifications.NotificationReceive";

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        /*
         * We need to now if the device is registrating to receive notification
         * or de-registrating from it.
         */

        boolean toReceive = intent.getExtras().getBoolean(NOTIF_RECEIVE, true);

        InstanceID instanceID = InstanceID.getInstance(DaonLabApplication.getApplication().getBaseContext());

        try {

            if(toReceive){
                // Blocking network call, allowed here because onHandleIntent runs on a worker
                // thread.
                String token = instanceID.getToken(getString(R.string.gcm_project_id),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                //Send the token to the server so it can send us notifications
                Subject subject = SubjectService.updateDeviceToken(token);

                //Save the token on DB
                if(subject != null){
                    DBDriver dbDriver = new DBDriver(this);
                    boolean tokenSaved = dbDriver.insertOrUpdate(new SubjectTableDefinition(), subject);

                    // Released before the result check so the DB is closed on both outcomes.
                    dbDriver.releaseResources();
                    if(!tokenSaved){
                        Log.d(TAG, "Failed to save device token in DB");
                    }
                }

            } else {
                instanceID.deleteToken(getString(R.string.gcm_project_id),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE);

                Log.d(TAG, "Device token deleted from GCM!");
            }
        } catch (IOException e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Marks the token as not sent, so sending can be retried later.
            SessionPreferences.deviceTokenSend(false);
        }

    }
}
