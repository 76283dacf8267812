/*
 * Robolectric tests for how ProjectSessionBuilder turns a fetched project into stored session
 * rows, preference values and reminder alarms. Each test calls fetchProject, which writes a copy
 * of the seed data with chosen uploaded sessions, starts ApiServer on it and fetches project-1.
 * The test may then edit the project, and build saves it and reads back all session rows. setUp
 * wipes preferences and the database before each test, and tearDown stops the server that
 * fetchProject started, so every test must call fetchProject.
 */
package com.qualevik.daonlab.start_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.os.Looper;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.ProjectService;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.notifications.InternalNotifManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProjectSessionBuilderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;
    private Activity activity;
    private DBDriver dbDriver;

    @Before
    public void setUp() {
        // Session data and the pause time are cleared so that values saved by an earlier test,
        // such as the last frequency id or a pause end, cannot satisfy this test's assertions.
        SessionPreferences.removeAllSessionData();
        SessionPreferences.removePauseTimeNumberSession();
        SessionPreferences.saveOauthToken("subject-1-token");
        SessionPreferences.saveSubjectId("subject-1");
        SessionPreferences.saveUserMode("com.qualevik.daonlab.SELF_DIRECTED_MODE");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dbDriver = new DBDriver(activity);
        dbDriver.clearDB(true);
    }

    @After
    public void tearDown() {
        dbDriver.releaseResources();
        server.stop();
    }

    /** Starts the server with the given sessions already uploaded by subject-1 for task-1. */
    private Project fetchProject(String... uploadedSessionDates) throws Exception {
        StringBuilder sessions = new StringBuilder();
        for (String date : uploadedSessionDates) {
            // Builds a comma-separated list of session objects: two dates yield two objects joined
            // by ", ", and no dates leave it empty so the seed keeps an empty array.
            sessions.append(sessions.length() == 0 ? "" : ", ").append("{\"subject\": {\"id\": \"subject-1\"}, ")
                    .append("\"projectTask\": {\"id\": \"task-1\"}, \"date\": \"").append(date).append("\"}");
        }
        // The replace only matches the exact text "projectSessions": [] in the seed file; if that
        // text differs, the sessions are silently left out.
        String seed = new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"projectSessions\": []", "\"projectSessions\": [" + sessions + "]");
        File seedFile = tmp.newFile("seed.json");
        Files.write(seedFile.toPath(), seed.getBytes(StandardCharsets.UTF_8));
        server = new ApiServer(0, seedFile, tmp.newFolder("uploads"));
        server.start();
        SessionPreferences.saveDomain(server.getDomain());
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
        // Waits up to 200 × 10 ms while idling the main looper, where Retrofit posts the callback;
        // a failure or null body leaves the reference null and the assertion fails.
        for (int i = 0; i < 200 && project.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(project.get());
        return project.get();
    }

    private List<ModelEntityInterface> build(Project project) {
        assertTrue(new ProjectSessionBuilder(activity, dbDriver).saveProjectData(project));
        return dbDriver.getModelEntitiesList(new ProjectSessionTableDefinition());
    }

    private static ProjectSession session(List<ModelEntityInterface> sessions, int i) {
        return (ProjectSession) sessions.get(i);
    }

    @Test
    public void frequencyHoursGiveASessionAtEachHourOfEachWorkingDay() throws Exception {
        Project project = fetchProject();
        // task-1 made a frequency task: 09:00 and 18:00, Monday to Friday, from Thursday
        // 1 January 2026 to Friday 31 December 2027
        project.projectTasks.get(0).numberOfSessions = 0;
        // With numberOfSessions at 0, the builder follows the task's hours and days instead.
        // Weekdays number 261 in each of 2026 and 2027, so 522 days at two hours each give the
        // 1044 rows asserted.
        List<ModelEntityInterface> sessions = build(project);

        assertEquals(2 * 522, sessions.size());
        String[] first = {"2026-01-01 09:00:00", "2026-01-01 18:00:00", "2026-01-02 09:00:00",
                "2026-01-02 18:00:00", "2026-01-05 09:00:00"};
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i], session(sessions, i).calculatedDate);
        }
        assertEquals("freq-1", SessionPreferences.getLastSessionFreq());
    }

    @Test
    public void fixedNumberSessionsAreAllOpenFromTheDayBeforeTheStartAndUploadedOnesArePassed() throws Exception {
        // One upload dated 2026-01-02 means exactly the first of the three fixed sessions is
        // marked passed.
        List<ModelEntityInterface> sessions = build(fetchProject("2026-01-02T10:00:00"));

        assertEquals(3, sessions.size());
        for (int i = 0; i < 3; i++) {
            // Ids are the task id followed by the 1-based index, so task-11, task-12 and task-13,
            // all opening at midnight on 2025-12-31, one day before the 2026-01-01 start.
            assertEquals("task-1" + (i + 1), session(sessions, i).id);
            assertEquals("2025-12-31 00:00:00", session(sessions, i).calculatedDate);
            assertEquals(i == 0, session(sessions, i).isPassed);
        }
        // Fixed-number tasks leave the last frequency id empty, unlike the frequency test, which
        // records freq-1.
        assertEquals("", SessionPreferences.getLastSessionFreq());
    }

    @Test
    public void pauseOpensTheNextSessionAfterTheLastUploadAndSetsItsReminder() throws Exception {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Dropping the milliseconds matches the seconds-only server format, so the date survives
        // the round trip exactly; the upload sits 10 minutes in the past.
        long uploaded = System.currentTimeMillis() / 1000 * 1000 - 10 * 60 * 1000;
        Project project = fetchProject(server.format(new Date(uploaded)));
        project.projectTasks.get(0).pauseBetweenTasks = 60;
        List<ModelEntityInterface> sessions = build(project);

        // A 60-minute pause from that upload ends 50 minutes from now, so session 1 opens then and
        // the reminder alarm fires then.
        long pauseEnd = uploaded + 60 * 60 * 1000;
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        assertTrue(session(sessions, 0).isPassed);
        assertFalse(session(sessions, 1).isPassed);
        assertEquals(local.format(new Date(pauseEnd)), session(sessions, 1).calculatedDate);
        // the one after waits far in the future until the next one is done
        assertTrue(local.parse(session(sessions, 2).calculatedDate).getTime() > pauseEnd + 999L * 24 * 3600 * 1000);
        assertEquals(pauseEnd, SessionPreferences.getPauseTimeNumberSession());

        // The next scheduled alarm must be the pause reminder, firing at the pause end and
        // carrying the pause notification type.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(pauseEnd, alarm.getTriggerAtMs());
        assertEquals(InternalNotifManager.INTERNAL_NOTIF_NUMBER_PAUSE, shadowOf(alarm.operation).getSavedIntent()
                .getStringExtra(InternalNotifManager.INTERNAL_NOTIF_TYPE));
    }
}
