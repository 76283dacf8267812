package com.qualevik.daonlab.start_screen;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.ProjectService;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;

import java.io.File;

import server.ApiServer;

/**
 * Test fixture: subject-1 logged in to the server stand-in, its project-1 fetched as the dashboard
 * fetches it, then (after the test has adjusted it) saved through ProjectSessionBuilder.
 */
public final class SeededProject {
    public final ApiServer server;
    public final Project project;

    public SeededProject(File uploads) throws Exception {
        // Cleared before anything is saved, so only the values below are in place.
        SessionPreferences.removeAllSessionData();
        // Port 0 takes a free port. The seed file is used unchanged. The caller stops the server.
        server = new ApiServer(0, new File("stubs/server/seed.json"), uploads);
        server.start();
        SessionPreferences.saveDomain(server.getDomain());
        SessionPreferences.saveOauthToken("subject-1-token");
        SessionPreferences.saveSubjectId("subject-1");
        SessionPreferences.saveProjectId("project-1");
        SessionPreferences.saveUserMode("com.qualevik.daonlab.SELF_DIRECTED_MODE");
        // Fetched here so the test can adjust the project before save writes it.
        project = CaptureSessionSeed.await(c -> ProjectService.getProject("project-1", c));
    }

    /** Saves the project as the dashboard does and returns the id of its first session. */
    public String save(Activity activity) {
        DBDriver dbDriver = new DBDriver(activity);
        // Earlier saves would leave rows ahead of the new ones, and the first row is returned.
        dbDriver.clearDB(true);
        assertTrue(new ProjectSessionBuilder(activity, dbDriver).saveProjectData(project));
        String sessionId = ((ProjectSession) dbDriver.getModelEntitiesList(new ProjectSessionTableDefinition()).get(0)).id;
        dbDriver.releaseResources();
        return sessionId;
    }
}
