/*
 * Checks UserMode.logOutUserData for two modes against a seeded database and seeded preferences.
 * setUp stores one project, one session for subject-1, and the matching token, project, subject
 * and session ids. The self-directed test expects unregistering, a stopped upload service, no
 * reminder alarm, and every checked preference and table emptied. The supervisor test expects the
 * login and the projects to stay, and only the subject's data to go.
 */
package com.qualevik.daonlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.qualevik.daonlab.api.upload.UploadService;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project.ProjectTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.notifications.InternalNotifManager;
import com.qualevik.daonlab.notifications.RegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Logout (UserMode.logOutUserData): device token, upload, reminder, preferences and database.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobsTest {

    private Application app;
    private DBDriver dbDriver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dbDriver = new DBDriver(app);
        // Cleared first so that only the rows inserted here are present.
        dbDriver.clearDB(true);
        Project project = new Project();
        project.id = "project-1";
        dbDriver.insertModelEntity(new ProjectTableDefinition(), project);
        ProjectSession session = new ProjectSession();
        session.id = "task-11";
        session.projectTaskId = "task-1";
        session.subjectId = "subject-1";
        dbDriver.insertModelEntity(new ProjectSessionTableDefinition(), session);
        SessionPreferences.saveOauthToken("subject-1-token");
        SessionPreferences.saveProjectId("project-1");
        SessionPreferences.saveSubjectId("subject-1");
        SessionPreferences.saveLastProjectSessionId("task-11");
    }

    @Test
    public void subjectLogoutUnregistersStopsTheUploadAndClearsEverything() {
        SessionPreferences.saveUserMode(UserMode.SELF_DIRECTED_MODE);
        // A reminder one minute ahead is scheduled so that its removal by logout can be seen at
        // 735.
        new InternalNotifManager().setNextNotification(app, System.currentTimeMillis() + 60000,
                InternalNotifManager.INTERNAL_NOTIF_FREQUENCY);

        UserMode.logOutUserData(UserMode.SELF_DIRECTED_MODE);

        Intent unregister = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), unregister.getComponent().getClassName());
        // Passing true as the default means the extra must be present and set to false.
        assertFalse(unregister.getBooleanExtra(RegistrationIntentService.NOTIF_RECEIVE, true));
        // The stop request is read from the shadow's queue of stopped services.
        assertEquals(UploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // Cleared preferences read back as empty strings.
        assertEquals("", SessionPreferences.getOauthToken());
        assertEquals("", SessionPreferences.getUserMode());
        assertEquals("", SessionPreferences.getSubjectId());
        assertEquals("", SessionPreferences.getLastProjectSessionId());
        assertTrue(dbDriver.getModelEntitiesList(new ProjectTableDefinition()).isEmpty());
        assertTrue(dbDriver.getModelEntitiesList(new ProjectSessionTableDefinition()).isEmpty());
        // The driver is released at the end of each test.
        dbDriver.releaseResources();
    }

    @Test
    public void supervisorLogoutOfASubjectKeepsTheLoginAndTheProjects() {
        SessionPreferences.saveUserMode(UserMode.SUPERVISOR_MODE);

        UserMode.logOutUserData(UserMode.SUPERVISOR_MODE);

        // A service is still started, but its extras are not checked here.
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals("subject-1-token", SessionPreferences.getOauthToken());
        assertEquals(UserMode.SUPERVISOR_MODE, SessionPreferences.getUserMode());
        assertEquals("", SessionPreferences.getSubjectId());
        assertEquals("", SessionPreferences.getLastProjectSessionId());
        // The project stays, while the session, which holds the subject's id, is removed.
        assertFalse(dbDriver.getModelEntitiesList(new ProjectTableDefinition()).isEmpty());
        assertTrue(dbDriver.getModelEntitiesList(new ProjectSessionTableDefinition()).isEmpty());
        dbDriver.releaseResources();
    }
}
