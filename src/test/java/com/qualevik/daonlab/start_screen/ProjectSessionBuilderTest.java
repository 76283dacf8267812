package com.qualevik.daonlab.start_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.ProjectService;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProjectSessionBuilderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void frequencyHoursGiveASessionAtEachHourOfEachWorkingDay() throws Exception {
        ApiServer server = new ApiServer(0, new File("stubs/server/seed.json"), tmp.newFolder("uploads"));
        server.start();
        SessionPreferences.saveDomain(server.getDomain());
        SessionPreferences.saveOauthToken("subject-1-token");
        SessionPreferences.saveSubjectId("subject-1");
        SessionPreferences.saveUserMode("com.qualevik.daonlab.SELF_DIRECTED_MODE");
        final AtomicReference<Project> project = new AtomicReference<>();
        ProjectService.getProject("project-1", new Callback<Project>() {
            @Override
            public void onResponse(Call<Project> call, Response<Project> response) {
                project.set(response.body());
            }

            @Override
            public void onFailure(Call<Project> call, Throwable t) {
            }
        });
        for (int i = 0; i < 200 && project.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(project.get());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DBDriver dbDriver = new DBDriver(activity);

        // task-1 made a frequency task: 09:00 and 18:00, Monday to Friday, from Thursday
        // 1 January 2026 to Friday 31 December 2027
        project.get().projectTasks.get(0).numberOfSessions = 0;
        assertTrue(new ProjectSessionBuilder(activity, dbDriver).saveProjectData(project.get()));
        List<ModelEntityInterface> sessions = dbDriver.getModelEntitiesList(new ProjectSessionTableDefinition());
        dbDriver.releaseResources();
        server.stop();

        assertEquals(2 * 522, sessions.size());
        String[] first = {"2026-01-01 09:00:00", "2026-01-01 18:00:00", "2026-01-02 09:00:00",
                "2026-01-02 18:00:00", "2026-01-05 09:00:00"};
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i], ((ProjectSession) sessions.get(i)).calculatedDate);
        }
    }
}
