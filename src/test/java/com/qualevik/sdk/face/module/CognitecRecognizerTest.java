/*
 * Robolectric tests of the recognizer and its enroll-then-match example. The first test enrolls a
 * generated face and matches a moved copy. It then checks that the template sits in secure storage
 * but not as plain bytes in the files directory, and that a new recognizer finds it. It also
 * checks that a closed-eye match scores lower and that a failed enrollment leaves the template
 * unchanged. The second test makes the engine look absent and checks the error dialog.
 */
package com.qualevik.sdk.face.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qualevik.sdk.crypto.SecureStorage;
import com.qualevik.sdk.crypto.SecureStorageFactory;
import com.qualevik.sdk.face.FaceImages;
import com.qualevik.sdk.face.FileTools;
import com.qualevik.sdk.face.module.analyzer.CognitecRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CognitecRecognizerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Slot 0 holds the enroll error and slot 1 the match score from the listener; NaN in slot 0
     * means no result has arrived yet, which runExample polls for.
     */
    private final float[] outcome = {Float.NaN, Float.NaN};

    private void runExample(android.graphics.Bitmap enroll, android.graphics.Bitmap match) throws Exception {
        // Cleared so a result left from an earlier run in the same test does not end the wait
        // below at once.
        outcome[0] = Float.NaN;
        new EnrollAndMatchExample(context).enrollThenMatch(enroll, match, new EnrollAndMatchExample.Listener() {
            @Override
            public void onFinished(int enrollError, float score) {
                outcome[0] = enrollError;
                outcome[1] = score;
            }
        });
        // Waits at most 500 rounds of 10 ms, about 5 seconds, and idle runs the tasks queued on
        // the main looper each round. If time runs out, slot 0 stays NaN and the assertions on it
        // fail.
        for (int i = 0; i < 500 && Float.isNaN(outcome[0]); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void enrollsThenMatchesWithTemplateInSecureStorage() throws Exception {
        // The match picture is the same face moved 20 pixels to the right, so a score above 0.95
        // shows that this shift does not defeat matching.
        runExample(FaceImages.face(160, 200, true, 0), FaceImages.face(160, 200, true, 20));
        assertEquals(0, outcome[0], 0);
        assertTrue(outcome[1] > 0.95f);

        SecureStorage storage = SecureStorageFactory.getStorageInstance(context);
        byte[] template = storage.read("face-template.enc");
        assertNotNull(template);
        byte[] stored = FileTools.read(new File(context.getFilesDir(), "face-template.enc").getPath());
        // ISO-8859-1 maps each byte to exactly one char, so contains looks for the template as a
        // run of raw bytes inside the stored file.
        assertFalse(new String(stored, "ISO-8859-1").contains(new String(template, "ISO-8859-1")));
        // A fresh instance has to find the template on its own, which shows that enrollment
        // outlives the object that made it.
        CognitecRecognizer reloaded = new CognitecRecognizer(context, null, 0);
        assertTrue(CognitecRecognizer.hasStoredTemplate(context) && reloaded.isEnrolled());

        // Same face, but the match picture has its eyes closed; it must fall under the 0.95 that
        // the shifted open-eyed face cleared.
        runExample(FaceImages.face(160, 200, true, 0), FaceImages.face(160, 200, false, 0));
        assertTrue(outcome[1] < 0.95f);
        // Enrolling a flat grey image reports -1, and the stored template must stay byte for byte
        // as before, so a failed enrollment keeps the earlier template.
        runExample(FaceImages.flat(160, 200), FaceImages.face(160, 200, true, 0));
        assertEquals(-1, outcome[0], 0);
        assertArrayEquals(template, storage.read("face-template.enc"));
    }

    @Test
    public void reportsModuleNotFoundWhenEngineIsAbsent() {
        // Overriding isLibraryAvailable to return false makes the recognizer treat the engine as
        // absent.
        CognitecRecognizer recognizer = new CognitecRecognizer(context, null, 0) {
            @Override
            public boolean isLibraryAvailable() {
                return false;
            }
        };
        // Runs the queued main-looper tasks so that a dialog shown from posted work exists before
        // the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(recognizer.isEnrolled());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("The Recognizer module was not found.", dialog.getMessage().toString());
    }
}
