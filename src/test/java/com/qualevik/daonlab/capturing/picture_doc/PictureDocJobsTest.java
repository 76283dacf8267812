/*
 * Runs the picture-doc task of a seeded capture session. Clicking a document type must start
 * DaonDocumentActivity for a result. The test hands that result back the way the system would,
 * stopping the capturing screen before and restarting it after. setUp empties preferences and the
 * database, starts ApiServer on a free port, and creates the session's CapturingActivity through
 * an ActivityController, which the helpers then move through its lifecycle. Rows are read from the
 * picture-doc table after Continue.
 */
package com.qualevik.daonlab.capturing.picture_doc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.capturing.CapturingActivity;
import com.qualevik.daonlab.capturing.picture_doc.daon_doc.DaonDocumentActivity;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.picture_doc_data.PictureDocData;
import com.qualevik.daonlab.model.picture_doc_data.PictureDocDataTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.start_screen.CaptureSessionSeed;
import com.qualevik.daonlab.tools.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import server.ApiServer;

/**
 * The picture-doc task of a capture session: a document type opens the document scanner, whose
 * answer comes back through the capturing screen to the task's fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureDocJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ApiServer server;
    private ActivityController<CapturingActivity> controller;

    @Before
    public void setUp() throws Exception {
        SessionPreferences.removeAllSessionData();
        DBDriver dbDriver = new DBDriver(RuntimeEnvironment.getApplication());
        // Clears every table, so rows() sees only what this test saves.
        dbDriver.clearDB(true);
        dbDriver.releaseResources();
        server = new ApiServer(0, new File("stubs/server/seed.json"), tmp.newFolder("uploads"));
        server.start();
        SessionPreferences.saveDomain(server.getDomain());
        // Only the picture-doc flag is set on the seeded task.
        ProjectSession session = CaptureSessionSeed.saveWithOnly(task -> task.photoDocumentEnabled = true);
        controller = CaptureSessionSeed.start(session);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks a document type and returns the scanner's intent, the capturing screen stopped behind it. */
    private Intent chooseDocumentType(int position) {
        ListView types = controller.get().findViewById(R.id.doc_type_list);
        // Measures and lays out the list at 480 × 800, so its rows exist as child views before the
        // item click.
        types.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 480, 800);
        shadowOf(types).performItemClick(position);
        // Taking the next started-for-result intent also removes it from the shadow's queue, so
        // each call sees the latest start.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(DaonDocumentActivity.class.getName(), started.intent.getComponent().getClassName());
        // Pauses and stops the capturing screen as if the scanner covered it; answer() restarts
        // it.
        controller.pause().stop();
        return started.intent;
    }

    /** Hands the scanner's answer back as the system would and brings the capturing screen back. */
    private void answer(Intent started, int resultCode, Intent data) {
        // receiveResult looks up the request code from the intent as it was started, so the same
        // Intent object must be passed back.
        shadowOf(controller.get()).receiveResult(started, resultCode, data);
        // Follows the system's order: the result is delivered first, then onRestart and onResume,
        // and then queued main-looper work runs.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<PictureDocData> rows() {
        DBDriver dbDriver = new DBDriver(RuntimeEnvironment.getApplication());
        List<PictureDocData> rows = (List) dbDriver.getModelEntitiesList(new PictureDocDataTableDefinition());
        dbDriver.releaseResources();
        return rows;
    }

    @Test
    public void scannerLicenceRefusedLeavesTheSessionOpenWithoutARow() {
        Intent started = chooseDocumentType(0);
        // The scanner is built from the exact intent the capturing screen sent; it finishes during
        // setup, and its result code and intent are passed back unchanged.
        DaonDocumentActivity scanner = Robolectric.buildActivity(DaonDocumentActivity.class, started).setup().get();
        assertTrue(scanner.isFinishing());
        answer(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertFalse(controller.get().isFinishing());
        // No document came back, so the continue layout stays invisible and no row is written.
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.new_next_layout).getVisibility());
        assertTrue(rows().isEmpty());
    }

    @Test
    public void scannedFacesBecomeBase64RowsOnContinue() {
        // A 40 × 50 grey bitmap, encoded once as base64 and returned for both document types.
        Bitmap face = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFF808080);
        String base64 = ImageUtils.convertBitmapToBase64(face);
        // Document type 1 is answered first, and its result layout becomes visible.
        answer(chooseDocumentType(1), Activity.RESULT_OK, new Intent().putExtra(DaonDocumentActivity.RESULT_FACE_IMAGE, base64));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.new_next_layout).getVisibility());
        // Retake returns to the type list, where type 0 is chosen and answered.
        controller.get().findViewById(R.id.bottomContainerRetake).performClick();
        answer(chooseDocumentType(0), Activity.RESULT_OK, new Intent().putExtra(DaonDocumentActivity.RESULT_FACE_IMAGE, base64));
        controller.get().findViewById(R.id.bottomContainerCont).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<PictureDocData> rows = rows();
        // Both answers are saved, one row for each document type.
        assertEquals(2, rows.size());
        assertEquals("ID_CARD", rows.get(0).documentType);
        assertEquals("PASSPORT", rows.get(1).documentType);
        assertEquals("picture-doc-1", rows.get(1).pictureDocTaskId);
        assertEquals("picture_doc_file_7_1.jpg", rows.get(1).fileName);
        // The stored file field is base64 that decodes back to the 40-pixel-wide bitmap.
        assertEquals(40, ImageUtils.convertBase64ToBitmap(rows.get(0).file).getWidth());
        assertFalse(controller.get().isFinishing());
    }
}
