/*
 * Exercises the app's Retrofit-based service classes and UploadService end to end against a local
 * ApiServer seeded from stubs/server/seed.json. Before each test the server starts and its domain
 * is stored in SessionPreferences so the services aim at it, and a subject token with
 * self-directed mode is stored. Individual tests then switch mode and token to act as supervisor
 * or MTurk worker. Asynchronous calls report into Result, whose await() pumps the main looper
 * until an answer or a failure arrives.
 */
package com.qualevik.daonlab.api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.objects.SupervisorLoginObject;
import com.qualevik.daonlab.api.objects.UploadRequestObject;
import com.qualevik.daonlab.api.upload.UploadService;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.audio_data.AudioData;
import com.qualevik.daonlab.model.audio_data.AudioDataTableDefinition;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.subject.EnrollObj;
import com.qualevik.daonlab.model.subject.Subject;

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
import java.nio.file.Files;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.ApiServer;

/**
 * The app's api/ services against the server stand-in, started on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServicesTest {

    /**
     * User-mode strings written with saveUserMode to switch the session between subject and
     * supervisor roles.
     */
    private static final String SELF_DIRECTED = "com.qualevik.daonlab.SELF_DIRECTED_MODE";
    private static final String SUPERVISOR = "com.qualevik.daonlab.SUPERVISOR_MODE";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;
    private File uploads;

    @Before
    public void startServer() throws Exception {
        // Uploads land in a fresh temporary folder per test, which the upload test later lists to
        // check what the server stored.
        uploads = tmp.newFolder("uploads");
        // getDomain() reports the address actually bound, and saving it as the domain makes every
        // service call in the test go to this server.
        server = new ApiServer(0, new File("stubs/server/seed.json"), uploads);
        server.start();
        SessionPreferences.saveDomain(server.getDomain());
        SessionPreferences.saveOauthToken("subject-1-token");
        SessionPreferences.saveUserMode(SELF_DIRECTED);
    }

    @After
    public void stopServer() {
        // Stopped after every test, so the next test starts a new server built from the same seed
        // file.
        server.stop();
    }

    /** Keeps what a Retrofit callback got; await() idles the main looper until it comes. */
    private static class Result<T> implements Callback<T> {
        /**
         * Both fields are volatile so a value written from whichever thread runs the callback is
         * seen by the polling loop in await().
         */
        volatile Response<T> response;
        volatile Throwable failure;

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            this.response = response;
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            failure = t;
        }

        Response<T> await() throws InterruptedException {
            // Polls at most 1000 times with a 10 ms sleep, about ten seconds in all; idling the
            // main looper each round lets callbacks posted there run.
            for (int i = 0; i < 1000 && response == null && failure == null; i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A transport failure becomes an AssertionError carrying the cause. An error status
            // such as 400 or 404 still arrives as a response and is returned so its code can be
            // checked.
            if (failure != null) throw new AssertionError(failure);
            assertNotNull("no answer", response);
            return response;
        }
    }

    /**
     * Asks for a token for the fixed supervisor account with the given password and returns the
     * raw response, so callers can check either the body or the status code.
     */
    private Response<SupervisorLoginObject> login(String password) throws InterruptedException {
        Result<SupervisorLoginObject> result = new Result<>();
        SupervisorService.getSupervisorToken("supervisor@example.com", password, result);
        return result.await();
    }

    private void loginSupervisor() throws InterruptedException {
        // The mode is set before logging in, and the returned access token replaces the subject
        // token for all later calls in the test.
        SessionPreferences.saveUserMode(SUPERVISOR);
        SessionPreferences.saveOauthToken(login("supervisor123").body().getAccessToken());
    }

    @Test
    public void enrolsTheQrSubjectAndGetsItsProjectWithATaskOfEachKind() throws Exception {
        Result<EnrollObj> enrol = new Result<>();
        // With the default subject token, enrolling subject-1 on project-1 returns its subject
        // record and no project sessions yet.
        SubjectService.getSubjectResource("subject-1", "project-1", enrol);
        EnrollObj enrollObj = enrol.await().body();
        assertEquals("jane.doe@example.com", enrollObj.subject.email);
        assertTrue(enrollObj.projectSessions.isEmpty());

        Result<Project> project = new Result<>();
        ProjectService.getProject("project-1", project);
        // The task lists are checked by size only: one of each kind and two behavioral tasks, so
        // the seed must keep exactly these counts.
        ProjectTask task = project.await().body().projectTasks.get(0);
        assertEquals("16000", task.audioFrequency);
        assertEquals(1, task.audioTasks.size());
        assertEquals(1, task.pictureTasks.size());
        assertEquals(1, task.videoTasks.size());
        assertEquals(1, task.flashingVideoTasks.size());
        assertEquals(2, task.behavioralTasks.size());
        assertEquals(1, task.pictureDocumentTasks.size());
        assertEquals(1, task.pictureDocumentCaptureTasks.size());

        Result<EnrollObj> unknown = new Result<>();
        // The same subject on project-2 gets 404 instead of an enrolment.
        SubjectService.getSubjectResource("subject-1", "project-2", unknown);
        assertEquals(404, unknown.await().code());
    }

    @Test
    public void supervisorLoginAnswersGoodPasswordBadPasswordAndUnknownUrl() throws Exception {
        SessionPreferences.saveUserMode(SUPERVISOR);
        Response<SupervisorLoginObject> good = login("supervisor123");
        assertEquals(43200L, (long) Long.valueOf(good.body().getExpiresIn()));
        SessionPreferences.saveOauthToken(good.body().getAccessToken());
        Result<List<Project>> projects = new Result<>();
        // getProjects takes no id and answers with the projects visible to the token just saved.
        ProjectService.getProjects(projects);
        assertEquals("Sample collection", projects.await().body().get(0).projectName);

        // A wrong password is answered with 400, not 401.
        assertEquals(400, login("wrong").code());

        // Appending a path segment to the domain gives the server a path it does not serve, so the
        // same good login gets 404.
        SessionPreferences.saveDomain(server.getDomain() + "elsewhere/");
        assertEquals(404, login("supervisor123").code());
    }

    @Test
    public void supervisorCreatesASubjectOnTheProject() throws Exception {
        // Creating and listing subjects needs a supervisor token; the last test shows the subject
        // token gets 401 for the listing.
        loginSupervisor();
        Subject subject = new Subject();
        subject.firstName = "John";
        subject.lastName = "Smith";
        subject.email = "john.smith@example.com";
        subject.subjectType = "SUPERVISED";
        Result<Subject> created = new Result<>();
        SubjectService.createSubject("project-1", subject, created);
        String id = created.await().body().id;
        assertFalse(id.isEmpty());

        Result<List<Subject>> onProject = new Result<>();
        SubjectService.getSubjectByProjectId("project-1", onProject);
        // Index 1: the new subject is expected after one subject already listed on project-1.
        Subject found = onProject.await().body().get(1);
        assertEquals(id, found.id);
        assertEquals("John", found.firstName);
    }

    @Test
    public void mturkWorkerGetsATokenOnceAndIsRefusedTheSecondTime() throws Exception {
        Result<Subject> first = new Result<>();
        // No supervisor login is needed here. The new subject's token comes back in the
        // access-token response header, not in the body.
        SubjectService.createMTurkSubject("project-1", "worker-1", "assignment-1", first);
        Response<Subject> response = first.await();
        assertTrue(response.body().mTurk);
        String token = response.headers().get("access-token");
        assertFalse(token.isEmpty());

        // Switching to MTurk mode with that header token lets the worker fetch its own enrolment.
        SessionPreferences.saveUserMode("com.qualevik.daonlab.MTURK_MODE");
        SessionPreferences.saveOauthToken(token);
        Result<EnrollObj> enrol = new Result<>();
        SubjectService.getSubjectResource(response.body().id, "project-1", enrol);
        assertEquals("worker-1", enrol.await().body().subject.mTurkWorkerId);

        Result<Subject> second = new Result<>();
        // The same worker id with a new assignment id is refused with 400.
        SubjectService.createMTurkSubject("project-1", "worker-1", "assignment-2", second);
        assertEquals(400, second.await().code());
    }

    @Test
    public void uploadServiceSendsTheSessionAndItsFilesThenRemovesThemLocally() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A few ASCII bytes serve as audio content; the test only checks that they reach the
        // server byte for byte.
        byte[] wav = "RIFF....WAVEfmt ".getBytes("US-ASCII");
        File audio = tmp.newFile("audio-1.wav");
        Files.write(audio.toPath(), wav);

        // The session and its audio row go straight into the local database, linked through
        // projectSessionId, before the service is started.
        ProjectSession session = new ProjectSession();
        session.id = "session-local-1";
        session.projectTaskId = "task-1";
        session.subjectId = "subject-1";
        session.date = "2026-12-14 10:00:00";
        session.frequency.id = "freq-1";
        session.isPassed = true;
        AudioData audioData = new AudioData();
        audioData.id = "audio-data-1";
        audioData.projectSessionId = session.id;
        audioData.audioTaskId = "audio-1";
        audioData.fileName = audio.getPath();
        audioData.timeStamp = "2026-12-14 10:00:05";
        DBDriver db = new DBDriver(context);
        db.insertModelEntity(new ProjectSessionTableDefinition(), session);
        db.insertModelEntity(new AudioDataTableDefinition(), audioData);
        db.releaseResources();
        SessionPreferences.saveLastProjectSessionId(session.id);

        // A one-element array lets the anonymous receiver write the result code back; 0 means no
        // broadcast has arrived yet.
        final int[] code = {0};
        // UploadService reports its outcome as a local broadcast on UPLOAD_MESSAGE, with the
        // status code in the UPLOAD_RESPONSE_CODE extra.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                code[0] = intent.getIntExtra(UploadService.UPLOAD_RESPONSE_CODE, 0);
            }
        }, new IntentFilter(UploadService.UPLOAD_MESSAGE));
        // startCommand(0, 1) passes no flags and start id 1, starting the service once as the
        // system would.
        Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        // Same bounded polling as Result.await(): up to 1000 rounds of idling and a 10 ms sleep.
        for (int i = 0; i < 1000 && code[0] == 0; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On 201 the local audio file is gone and the session's frequency id is remembered as the
        // last session frequency.
        assertEquals(201, code[0]);
        assertFalse(audio.exists());
        assertEquals("freq-1", SessionPreferences.getLastSessionFreq());

        // Reading back through the synchronous finder shows the session reached the server, with
        // its date returned in ISO form: a T instead of the space between date and time.
        List<UploadRequestObject.ProjectSessionUp> onServer =
                ProjectSessionService.findBySubjectAndProjectSync("subject-1", "project-1");
        assertEquals(1, onServer.size());
        assertEquals("2026-12-14T10:00:00", onServer.get(0).date);
        File[] stored = uploads.listFiles();
        // The first entry in the uploads folder is a directory that must hold audio-1.wav with
        // exactly the bytes written above.
        assertArrayEquals(wav, Files.readAllBytes(new File(stored[0], "audio-1.wav").toPath()));
    }

    @Test
    public void wrongSubjectAndRevokedTokensGet401() throws Exception {
        // An unknown token gets 401 even for the project call that the subject token may use.
        SessionPreferences.saveOauthToken("not-a-token");
        Result<Project> project = new Result<>();
        ProjectService.getProject("project-1", project);
        assertEquals(401, project.await().code());

        // a subject's token opens only the "client" calls
        SessionPreferences.saveOauthToken("subject-1-token");
        Result<List<Subject>> subjects = new Result<>();
        SubjectService.getSubjectByProjectId("project-1", subjects);
        assertEquals(401, subjects.await().code());

        // After revoke answers 200, the same supervisor token is refused on the next call, so
        // revocation takes effect at once.
        loginSupervisor();
        Result<Void> revoke = new Result<>();
        SupervisorService.revokeSupervisorToken(revoke);
        assertEquals(200, revoke.await().code());
        Result<List<Project>> projects = new Result<>();
        ProjectService.getProjects(projects);
        assertEquals(401, projects.await().code());
    }
}
