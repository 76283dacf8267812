package com.qualevik.daonlab.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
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
 * Token refresh: the Instance ID service hands over to RegistrationIntentService, which sends the
 * device-made token to the server stand-in (free loopback port) and stores the subject it echoes.
 */
@RunWith(RobolectricTestRunner.class)
public class DaonInstanceIDListenerServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, new File("stubs/server/seed.json"), tmp.newFolder("uploads"));
        server.start();
        SessionPreferences.saveDomain(server.getDomain());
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
        Robolectric.buildService(DaonInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);

        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, registration).create().get()
                .onHandleIntent(registration);

        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_project_id),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertTrue(SessionPreferences.isDeviceTokenSend());
        DBDriver dbDriver = new DBDriver(app);
        Subject stored = (Subject) dbDriver.getModelEntityById(new SubjectTableDefinition(), "subject-1");
        dbDriver.releaseResources();
        assertEquals(token, stored.deviceToken);
    }
}
