/*
 * Test helpers that fetch subject-1's enrolment and project-1 through the real service calls,
 * store them in the local database, build the project's sessions with ProjectSessionBuilder and
 * open CapturingActivity on one of them. save does the core work: it records the login in
 * SessionPreferences and blocks on both requests through await. It then lets the caller edit the
 * project, writes subject, project and sessions, and returns the first session row. saveWithOnly
 * narrows save to chosen capture kinds, and start takes the returned session into the capture
 * screen. The server's domain must be saved in SessionPreferences before save or await is called.
 */
package com.qualevik.daonlab.start_screen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.ProjectService;
import com.qualevik.daonlab.api.SubjectService;
import com.qualevik.daonlab.capturing.CapturingActivity;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project.ProjectTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.subject.EnrollObj;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Puts subject-1 and project-1 from the server stand-in into the DB the way enrolment and the
 * dashboard do, so that a capture session can be started on its first session.
 */
public final class CaptureSessionSeed {

    private CaptureSessionSeed() {
    }

    /** The server's domain must already be saved. tweak may change the project before it is saved. */
    public static ProjectSession save(Consumer<Project> tweak) throws InterruptedException {
        SessionPreferences.saveOauthToken("subject-1-token");
        SessionPreferences.saveSubjectId("subject-1");
        SessionPreferences.saveProjectId("project-1");
        SessionPreferences.saveUserMode("com.qualevik.daonlab.SELF_DIRECTED_MODE");
        // Both requests finish before any database work, so a failed fetch stops the test at
        // await's assertion with nothing written.
        EnrollObj enrollObj = await(c -> SubjectService.getSubjectResource("subject-1", "project-1", c));
        Project project = await(c -> ProjectService.getProject("project-1", c));
        // tweak runs before the inserts, so its edits reach both the stored project row and the
        // sessions the builder derives from it.
        tweak.accept(project);

        // A plain Activity is built only to give DBDriver and the builder a context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DBDriver dbDriver = new DBDriver(activity);
        dbDriver.insertOrUpdate(new SubjectTableDefinition(), enrollObj.subject);
        dbDriver.insertOrUpdate(new ProjectTableDefinition(), project);
        assertTrue(new ProjectSessionBuilder(activity, dbDriver).saveProjectData(project));
        // Takes the first row the table returns; if the builder made no sessions, this get(0)
        // throws.
        ProjectSession session = (ProjectSession) dbDriver.getModelEntitiesList(new ProjectSessionTableDefinition()).get(0);
        dbDriver.releaseResources();
        return session;
    }

    /** As save, with every task kind off but those enable turns back on. */
    public static ProjectSession saveWithOnly(Consumer<ProjectTask> enable) throws InterruptedException {
        return save(project -> {
            ProjectTask task = project.projectTasks.get(0);
            // Only the first task is changed. For example, enable = t -> t.photoEnabled = true
            // leaves photo capture as its single enabled kind.
            task.audioEnabled = task.photoEnabled = task.videoEnabled = task.flashingVideoEnabled = false;
            task.behavioralEnabled = task.photoDocumentEnabled = task.photoDocumentCaptureEnabled = false;
            enable.accept(task);
        });
    }

    /** Opens the session as the dashboard does and passes its first info screen. */
    public static ActivityController<CapturingActivity> start(ProjectSession session) {
        ActivityController<CapturingActivity> controller = Robolectric.buildActivity(CapturingActivity.class,
                CapturingActivity.getIntent(RuntimeEnvironment.getApplication(), session.projectTaskId, session.id, "All captures")).setup();
        // Idling runs the work posted during setup before the button is looked up; the second idle
        // lets the click's posted work run before the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.infoCaptureMsgBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static <T> T await(Consumer<Callback<T>> call) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                result.set(response.body());
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
            }
        });
        // Retrofit delivers callbacks on the main looper under Android, so the loop idles it and
        // waits up to 500 × 5 ms, about 2.5 s. onFailure and a null body (as on an error response)
        // both leave result null, so the loop ends by timeout and the assertion below fails.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull(result.get());
        return result.get();
    }
}
