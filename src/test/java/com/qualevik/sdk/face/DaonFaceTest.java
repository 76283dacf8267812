/*
 * Robolectric tests for the face analyser: each test builds one with an option flag, submits
 * bitmaps or raw frames from FaceImages, and collects the callbacks in Results, which polls until
 * an exact count has arrived. The tests cover quality scores and face position, blink liveness
 * against a configured threshold (including that stop drops pending work), and the head movement
 * option, whose tracker is driven directly through its private field. Each analyze here is awaited
 * as two more results, so the expected counts run 2, 4, 6.
 */
package com.qualevik.sdk.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import com.qualevik.sdk.face.hmd.HeadMovementDetection;
import com.qualevik.sdk.face.hmd.HmdDefinitions;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DaonFaceTest {

    /** Collects results and waits until count of them arrived. */
    static class Results implements DaonFace.AnalysisCallback {
        /**
         * A copy-on-write list lets callbacks add results while the test thread reads the size and
         * entries.
         */
        final List<Result> list = new CopyOnWriteArrayList<>();

        @Override
        public void onAnalysisResult(YUV yuv, Result result) {
            list.add(result);
        }

        Result await(int count) throws InterruptedException {
            // Waits up to 500 × 10 ms, idling the main looper each time so posted callbacks run;
            // the count must then match exactly, and the newest result is returned.
            for (int i = 0; i < 500 && list.size() < count; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(count, list.size());
            return list.get(count - 1);
        }
    }

    @Test
    public void analysesBitmapAndNv21FrameWithQuality() throws Exception {
        DaonFace face = new DaonFace(RuntimeEnvironment.getApplication(), DaonFace.OPTION_QUALITY);
        Results results = new Results();
        face.analyze(FaceImages.face(160, 200, true, 0), results);
        Result result = results.await(2);
        assertTrue(result.isFaceFound());
        Rect rect = result.getRecognitionResult().getFacePosition();
        // The generated 160 × 200 face is expected to cover the image centre at (80, 100).
        assertTrue(rect.contains(80, 100));
        QualityResult quality = result.getQualityResult();
        assertEquals(40, quality.getEyeDistance(), 2);
        assertEquals(0, quality.getPoseAngle());
        assertTrue(quality.getFaceFoundConfidence() > 0.5f && quality.getEyesOpenConfidence() > 0.5f);
        assertTrue(quality.getGlobalScore() > 0.5f);

        // Set before analysing the raw bytes of a frame so they are read as 160 × 200; that
        // frame's face is offset by 30, which moves the box's left edge by 30 within 1 pixel.
        face.setImageSize(160, 200);
        face.analyze(new YUV(FaceImages.face(160, 200, true, 30)).getData(), results);
        assertEquals(rect.left + 30, results.await(4).getRecognitionResult().getFacePosition().left, 1);

        face.analyze(FaceImages.flat(160, 200), results);
        result = results.await(6);
        assertFalse(result.isFaceFound());
        assertEquals(0f, result.getQualityResult().getGlobalScore(), 0f);
        face.stop();
    }

    @Test
    public void honoursOptionsAndBlinkThreshold() throws Exception {
        DaonFace face = new DaonFace(RuntimeEnvironment.getApplication(), DaonFace.OPTION_LIVENESS_BLINK);
        Bundle config = new Bundle();
        // With a 0.5 blink threshold, open eyes report no blink and the closed-eye frame that
        // follows reports one.
        config.putFloat("blink.settings.threshold", 0.5f);
        face.setConfiguration(config);
        Results results = new Results();
        face.analyze(FaceImages.face(160, 200, true, 0), results);
        Result open = results.await(2);
        // With only the blink option set, no quality result is produced.
        assertNull(open.getQualityResult());
        assertFalse(open.getLivenessResult().getBoolean(DaonFace.RESULT_BLINK_DETECTED));
        face.analyze(FaceImages.face(160, 200, false, 0), results);
        assertTrue(results.await(4).getLivenessResult().getBoolean(DaonFace.RESULT_BLINK_DETECTED));

        face.analyze(FaceImages.face(160, 200, true, 0), results);
        face.stop();
        // The frame submitted just before stop must never report: after waiting and idling, the
        // list still holds the 4 earlier results.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, results.list.size());
    }

    /**
     * The tracker library stands in as refusing (natives return defaults), so HMD logs that it
     * could not start; its tracking report is then driven with test-made input.
     */
    @Test
    public void runsHeadMovementDetectionThroughHmdOption() throws Exception {
        DaonFace face = new DaonFace(RuntimeEnvironment.getApplication(), DaonFace.OPTION_LIVENESS_HMD);
        Bundle config = new Bundle();
        config.putInt(HmdDefinitions.S_HMD_GROUP_CALLBACKS, 0);
        face.setConfiguration(config);
        Results results = new Results();
        face.analyze(FaceImages.face(160, 200, true, 0), results);
        assertTrue(results.await(2).getLivenessResult().isEmpty());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "hmdData").isDirectory());
        assertTrue(ShadowLog.getLogsForTag("HeadMovementDetection").get(0).msg.contains("failed"));

        // The private hmd field is read by reflection so that a tracking report can be pushed in
        // directly; the next result reflects it, with status tracking-face and the 25 fps passed
        // as the fourth argument.
        HeadMovementDetection hmd = ReflectionHelpers.getField(face, "hmd");
        hmd.onFinishedTrackingFrame(0, 10, 0, 25f, 0, null);
        face.analyze(FaceImages.face(160, 200, true, 0), results);
        Bundle liveness = results.await(4).getLivenessResult();
        assertEquals(HmdDefinitions.StatusTypeTrackingFace, liveness.getInt(HmdDefinitions.R_STATUS_TRACKER));
        assertEquals(25f, liveness.getFloat(HmdDefinitions.R_TRACKER_FPS), 0f);
        face.stop();
    }
}
