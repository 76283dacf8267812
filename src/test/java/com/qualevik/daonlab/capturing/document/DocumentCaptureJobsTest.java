/*
 * Runs a whole capture session with only the document capture task turned on, presses the capture
 * button, and checks the picture_document_capture_data row saved after Continue. Each test starts
 * with empty preferences and an empty database, with ApiServer running on a free port and its
 * domain saved for the app. CaptureSessionSeed seeds the session and starts its activity. The main
 * looper is advanced by fixed amounts so that the camera, the timers and the saving can run.
 */
package com.qualevik.daonlab.capturing.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.capturing.CapturingActivity;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.managers.datastore.StoreResultManager;
import com.qualevik.daonlab.model.document.data.PictureDocumentCaptureData;
import com.qualevik.daonlab.model.document.data.PictureDocumentCaptureDataTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.start_screen.CaptureSessionSeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import server.ApiServer;

/**
 * The document capture task of a capture session through the CameraX stand-in: a photo and a
 * video, each ending in a picture_document_capture_data row with the document rectangle.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentCaptureJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Wipes saved session data and every table, so rows from an earlier test cannot be counted
        // as this test's single row.
        SessionPreferences.removeAllSessionData();
        DBDriver dbDriver = new DBDriver(RuntimeEnvironment.getApplication());
        dbDriver.clearDB(true);
        dbDriver.releaseResources();
        // The camera permission is granted up front, so the capture screen can open its camera
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Port 0 lets the server choose a free port; seed.json is its data, and uploads go to a
        // temporary folder.
        server = new ApiServer(0, new File("stubs/server/seed.json"), tmp.newFolder("uploads"));
        server.start();
        // The app takes the server address from preferences, so it must be saved before any
        // session starts.
        SessionPreferences.saveDomain(server.getDomain());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CapturingActivity startSession(String recordingType) throws Exception {
        // The lambda edits the seeded task: it turns document capture on and sets the recording
        // type of the first document task to photo or video.
        ProjectSession session = CaptureSessionSeed.saveWithOnly(task -> {
            task.photoDocumentCaptureEnabled = true;
            task.pictureDocumentCaptureTasks.get(0).recordingType = recordingType;
        });
        CapturingActivity activity = CaptureSessionSeed.start(session).get();
        // Gives the screen 200 ms of looper time to set up the camera before anything is clicked.
        runFor(200);
        return activity;
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Continues from the replay screen and returns the row it saved. */
    private static PictureDocumentCaptureData continueToRow(CapturingActivity activity) {
        // Visible bottom buttons confirm that the replay screen is showing before Continue is
        // pressed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomContainerButtons).getVisibility());
        activity.findViewById(R.id.bottomContainerCont).performClick();
        runFor(100);
        DBDriver dbDriver = new DBDriver(RuntimeEnvironment.getApplication());
        // The raw cast narrows the generic model list to document capture rows.
        List<PictureDocumentCaptureData> rows = (List) dbDriver.getModelEntitiesList(new PictureDocumentCaptureDataTableDefinition());
        dbDriver.releaseResources();
        assertEquals(1, rows.size());
        PictureDocumentCaptureData row = rows.get(0);
        assertEquals("doc-capture-1", row.documentTaskId);
        assertEquals("BACK", row.cameraType);
        // The saved rectangle must have a positive width and height: left is less than right, and
        // top is less than bottom.
        assertTrue(row.rectPtLeft < row.rectPtRight && row.rectPtTop < row.rectPtBottom);
        return row;
    }

    @Test
    public void photoOfTheDocumentIsSavedAsJpegWithItsRectangle() throws Exception {
        CapturingActivity activity = startSession("PICTURE");
        activity.findViewById(R.id.takePhotoBtn).performClick();
        runFor(200);

        PictureDocumentCaptureData row = continueToRow(activity);
        assertEquals("PICTURE", row.recordingType);
        // The photo file is named after task 8 and is a JPEG; it is read back to check its
        // 640-pixel width.
        assertTrue(row.fileName.endsWith("document_task_8.jpg"));
        assertEquals(640, ImageIO.read(new File(row.fileName)).getWidth());
    }

    @Test
    public void videoOfTheDocumentStopsByItselfAndIsSavedWithItsRectangle() throws Exception {
        CapturingActivity activity = startSession("VIDEO");
        // The path where the video is expected, built before capture so that metadata can be
        // registered for it.
        String path = activity.getFilesDir().getPath() + File.separator + "document_task_8.mp4";
        // ShadowMediaMetadataRetriever answers only with metadata registered for this exact path,
        // so the 640 × 480 size is set up front.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        activity.findViewById(R.id.takePhotoBtn).performClick();
        // Gives six seconds of looper time with no stop click, so the recording has to end by
        // itself within that time.
        runFor(6000);

        PictureDocumentCaptureData row = continueToRow(activity);
        assertEquals("VIDEO", row.recordingType);
        assertEquals(path, row.fileName);
        assertTrue(new File(path).length() > 0);
        // saved on the device, it keeps its video name
        assertTrue(new StoreResultManager(activity).storeProjectData(row.projectSessionId));
        File documents = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Daon/project-1/subject-1/pictureDocumentCapture");
        assertTrue(new File(documents, "Sample collection_subject1_S001_8.mp4").length() > 0);
    }
}
