/*
 * Defines the user-mode strings compared against the stored user mode, and logs a user out
 * according to that mode. logOutUserData starts RegistrationIntentService with the
 * NotificationReceive extra false, stops UploadService, then clears session data and the database,
 * with a separate branch for supervisor and multi-user modes.
 */
package com.qualevik.daonlab;

import android.content.Intent;

import com.qualevik.daonlab.api.upload.UploadService;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.notifications.InternalNotifManager;
import com.qualevik.daonlab.notifications.RegistrationIntentService;

public class UserMode {

    public static final String MTURK_MODE = "com.qualevik.daonlab.MTURK_MODE";
    public static final String SUPERVISOR_MODE = "com.qualevik.daonlab.SUPERVISOR_MODE";
    public static final String MULTI_USER_MODE = "com.qualevik.daonlab.MULTI_USER_MODE";
    public static final String SELF_DIRECTED_MODE = "com.qualevik.daonlab.SELF_DIRECTED_MODE";

    public static void logOutUserData(String userMode) {
        Intent registrationIntent = new Intent(DaonLabApplication.getApplication().getBaseContext(), RegistrationIntentService.class);
        registrationIntent.putExtra("com.qualevik.daonlab.notifications.NotificationReceive", false);
        DaonLabApplication.getApplication().getBaseContext().startService(registrationIntent);

        Intent serviceIntent = new Intent(DaonLabApplication.getApplication().getBaseContext(), UploadService.class);
        DaonLabApplication.getApplication().getBaseContext().stopService(serviceIntent);

        DBDriver dbDriver = new DBDriver(DaonLabApplication.getApplication());
        // Supervisor and multi-user modes call removeSessionData and clearDB(false); any other
        // string, including MTURK and self-directed, calls removeAllSessionData, cancels the
        // internal notification and calls clearDB(true).
        if (userMode.equals(UserMode.SUPERVISOR_MODE) || userMode.equals(UserMode.MULTI_USER_MODE)) {
            SessionPreferences.removeSessionData();
            dbDriver.clearDB(false);
        } else {
            SessionPreferences.removeAllSessionData();
            InternalNotifManager internalNotifManager = new InternalNotifManager();
            internalNotifManager.cancelInternalNotification(DaonLabApplication.getApplication());
            dbDriver.clearDB(true);
        }
        // Runs after either branch so the driver opened above is released.
        dbDriver.releaseResources();
    }
}
