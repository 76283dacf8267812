/*
 * Drives the GCM listener services and RegistrationIntentService through Robolectric service
 * controllers, against ApiServer on a free port. Before each test, the server domain, a subject's
 * token and id, and self-directed mode are saved, and the device-token-sent flag is reset. A token
 * refresh must start registration, which sends the token and stores it on the subject. A push
 * message must become notification 0, which opens StartScreenActivity. Unregistering must drop the
 * current token, so that InstanceID then gives a different one.
 */
package com.qualevik.daonlab.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
import com.qualevik.daonlab.start_screen.StartScreenActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import server.ApiServer;

/**
 * Push message and device token through the GCM / Instance ID stand-ins, with the server stand-in
 * on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class DaonGcmServicesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server choose a free port; uploads go to a temporary folder.
        server = new ApiServer(0, new File("stubs/server/seed.json"), tmp.newFolder("uploads"));
        server.start();
        SessionPreferences.saveDomain(server.getDomain());
        // A logged-in subject, subject-1, is set up: its token, its id and the self-directed mode
        // are saved for the services to read.
        SessionPreferences.saveOauthToken("subject-1-token");
        SessionPreferences.saveSubjectId("subject-1");
        SessionPreferences.saveUserMode("com.qualevik.daonlab.SELF_DIRECTED_MODE");
        // SessionPreferences keeps the first test's application, so its flags outlive a test.
        SessionPreferences.deviceTokenSend(false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tokenRefreshSendsTheDeviceTokenAndStoresTheSubject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The instance-ID listener is expected to start RegistrationIntentService rather than
        // register by itself, so the next started service is read from the application's shadow.
        Robolectric.buildService(DaonInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);

        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The service is only created, and onHandleIntent is called directly, so the registration
        // runs on the test thread before the assertions.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().get()
                .onHandleIntent(registration);

        // Asks for the token with the same project id and scope, so it should equal the token the
        // service stored.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_project_id),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        // The sent flag, reset to false before the test, must now be set.
        assertTrue(SessionPreferences.isDeviceTokenSend());
        DBDriver dbDriver = new DBDriver(app);
        Subject stored = (Subject) dbDriver.getModelEntityById(new SubjectTableDefinition(), "subject-1");
        dbDriver.releaseResources();
        assertEquals(token, stored.deviceToken);
    }

    @Test
    public void pushMessageIsShownAsANotificationOpeningTheDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        // A message with the GCM receive action, a sender and a message text.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234").putExtra("message", "Your next session is open");
        Robolectric.buildService(DaonGcmListenerService.class, message).create().startCommand(0, 1);

        // The notification is posted with id 0.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Your next session is open", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(StartScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unregisteringDeletesTheDeviceToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String gcm = app.getString(R.string.gcm_project_id);
        String token = InstanceID.getInstance(app).getToken(gcm, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        // as logout asks for it
        Intent unregister = new Intent(app, RegistrationIntentService.class).putExtra(RegistrationIntentService.NOTIF_RECEIVE, false);
        Robolectric.buildService(RegistrationIntentService.class, unregister).create().get().onHandleIntent(unregister);

        // After unregistering, getToken returns a new value, so the old token was deleted.
        assertNotEquals(token, InstanceID.getInstance(app).getToken(gcm, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null));
    }
}
