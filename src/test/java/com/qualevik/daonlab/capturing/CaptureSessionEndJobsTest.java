/*
 * Robolectric tests that drive CapturingActivity through a seeded session to its last task and
 * check what the end of the session leaves behind. Each test seeds a session with
 * CaptureSessionSeed, starts the activity, and moves the paused main looper forward with runFor so
 * that posted work runs. It then reads the row back with session() to check isPassed. setUp resets
 * preferences, the upload flag and the database, and starts an ApiServer whose domain is saved for
 * the app. One test checks the files written under the public Documents folder, the other checks
 * that UploadService was started instead.
 */
package com.qualevik.daonlab.capturing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.upload.UploadService;
import com.qualevik.daonlab.capturing.picture_doc.daon_doc.DaonDocumentActivity;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.start_screen.CaptureSessionSeed;
import com.qualevik.daonlab.tools.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import server.ApiServer;

/**
 * The end of a capture session: the tasks in orderNo order, then the results saved on the device
 * when the project says DEVICE, the upload started otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureSessionEndJobsTest {

    /**
     * Each test gets a fresh folder for the server's uploads, and JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Clears saved session data so that nothing a previous test saved, such as a last session
        // id, is read here.
        SessionPreferences.removeAllSessionData();
        // as in a new process, no upload left running by another test
        UploadService.mbIsServiceRunning = false;
        // The database is emptied before each test, and the driver is released straight after, as
        // every helper here does after each use.
        DBDriver dbDriver = new DBDriver(RuntimeEnvironment.getApplication());
        dbDriver.clearDB(true);
        dbDriver.releaseResources();
        // The shadow application grants these permissions up front, so permission checks made by
        // the screens pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server is created with port 0 and serves the data in the seed file; files it
        // receives go into the temporary folder.
        server = new ApiServer(0, new File("stubs/server/seed.json"), tmp.newFolder("uploads"));
        server.start();
        // Saves the running server's domain so the app's requests, which are built from the saved
        // domain, reach this server.
        SessionPreferences.saveDomain(server.getDomain());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void runFor(long millis) {
        // Advances the paused main looper's clock by the given milliseconds and runs every task
        // that falls due in that time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Takes the document photo and continues. */
    private static void photographDocument(CapturingActivity activity) {
        // The pauses before and after each click let the screen's posted work run, so each click
        // lands on a screen that is ready for it.
        runFor(200);
        activity.findViewById(R.id.takePhotoBtn).performClick();
        runFor(200);
        activity.findViewById(R.id.bottomContainerCont).performClick();
        runFor(100);
    }

    private static ProjectSession session(String id) {
        // Reads the row fresh from the database, so the assertions see what the activity stored
        // rather than the fields of the seeded object.
        DBDriver dbDriver = new DBDriver(RuntimeEnvironment.getApplication());
        ProjectSession session = (ProjectSession) dbDriver.getModelEntityById(new ProjectSessionTableDefinition(), id);
        dbDriver.releaseResources();
        return session;
    }

    @Test
    public void deviceProjectKeepsJsonAndMediaUnderDocuments() throws Exception {
        // saveOn DEVICE selects the local save path; with audio, photo, video, flashing video and
        // behavioural switched off, the document photo and the picture-doc task are the only steps
        // left.
        ProjectSession session = CaptureSessionSeed.save(project -> {
            project.saveOn = "DEVICE";
            project.projectTasks.get(0).audioEnabled = false;
            project.projectTasks.get(0).photoEnabled = false;
            project.projectTasks.get(0).videoEnabled = false;
            project.projectTasks.get(0).flashingVideoEnabled = false;
            project.projectTasks.get(0).behavioralEnabled = false;
            // the picture-doc task is read before the document photo (8) but now comes after it
            project.projectTasks.get(0).pictureDocumentTasks.get(0).orderNo = 9;
        });
        ActivityController<CapturingActivity> controller = CaptureSessionSeed.start(session);
        CapturingActivity activity = controller.get();
        photographDocument(activity);

        // After the photo, this button opens the list of document types.
        activity.findViewById(R.id.infoCaptureMsgBtn).performClick();
        runFor(100);
        ListView types = activity.findViewById(R.id.doc_type_list);
        // A Robolectric ListView creates no item views until it has been measured and laid out, so
        // it is sized here to 480 by 800 pixels before item 0 is clicked.
        types.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 480, 800);
        shadowOf(types).performItemClick(0);
        // Picking a type starts the scan screen for a result, and that request is taken here so a
        // result can be sent back to it.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        Bitmap face = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
        // Returns RESULT_OK carrying the 40 by 50 bitmap as base64 under RESULT_FACE_IMAGE, which
        // is what the scan screen sends back.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra(DaonDocumentActivity.RESULT_FACE_IMAGE, ImageUtils.convertBitmapToBase64(face)));
        activity.findViewById(R.id.bottomContainerCont).performClick();
        runFor(100);

        // A device project ends with the activity finishing, the session marked passed, and no
        // service started.
        assertTrue(activity.isFinishing());
        assertTrue(session(session.id).isPassed);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Files go under Documents/Daon/project-1. Media names are a fixed prefix plus the task's
        // orderNo: 8 for the document photo, and 9_0 for the first face of the picture-doc task
        // moved to orderNo 9.
        File project = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Daon/project-1");
        assertTrue(new File(project, "project-1.json").exists());
        String name = "Sample collection_subject1_S001_";
        File documents = new File(project, "subject-1/pictureDocumentCapture");
        assertTrue(new File(documents, name + "8.json").exists());
        // The document photo is stored 640 pixels wide, while the face keeps the 40-pixel width of
        // the bitmap that was sent.
        assertEquals(640, ImageIO.read(new File(documents, name + "8.jpg")).getWidth());
        File faces = new File(project, "subject-1/pictureDocument");
        assertTrue(new File(faces, name + "9_0.json").exists());
        assertEquals(40, ImageIO.read(new File(faces, name + "9_0.jpg")).getWidth());
    }

    @Test
    public void serverProjectStartsTheUploadAfterTheLastTask() throws Exception {
        // Only photo document capture stays enabled, so the photo is the last task, and taking it
        // ends the session.
        ProjectSession session = CaptureSessionSeed.saveWithOnly(task -> task.photoDocumentCaptureEnabled = true);
        CapturingActivity activity = CaptureSessionSeed.start(session).get();
        photographDocument(activity);

        // A server project keeps the activity open, records the session as the last one, starts
        // UploadService, and writes no Daon folder.
        assertFalse(activity.isFinishing());
        assertTrue(session(session.id).isPassed);
        assertEquals(session.id, SessionPreferences.getLastProjectSessionId());
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Daon").exists());
    }
}
