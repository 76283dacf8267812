/*
 * Tests CameraXManager's barcode, photo and video modes under Robolectric by feeding it a still
 * image as the camera frame. useFrame draws a 300 by 300 PNG, black where the QR code for QR_TEXT
 * has modules, or all white. It passes the PNG's path through the camerax.frame system property,
 * which clearFrame removes after each test. build() pairs a new PreviewView with the chosen
 * capture type, and runFor advances the main looper clock between steps so scheduled analysis,
 * capture and recording work can complete.
 */
package com.qualevik.daonlab.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraXManagerTest {
    private static final String QR_TEXT = "https://example.test/enroll?subject_id=s1&project_id=p1";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per test, so each test gets a freshly set-up activity.
     */
    private final FragmentActivity mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @After
    public void clearFrame() {
        System.clearProperty("camerax.frame");
    }

    private void useFrame(boolean withQrCode) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        BitMatrix matrix = new QRCodeWriter().encode(QR_TEXT, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // With withQrCode false every pixel is white, giving a frame with nothing to
                // decode.
                image.setRGB(x, y, withQrCode && matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File file = mFolder.newFile("frame.png");
        ImageIO.write(image, "png", file);
        // clearFrame removes this property after the test, so later tests, such as the video one,
        // never see this file.
        System.setProperty("camerax.frame", file.getPath());
    }

    private CameraXManager build(CameraXManager.CaptureType captureType) {
        return new CameraXManager.Builder(new PreviewView(mActivity), captureType, mActivity).build();
    }

    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void barcodeModeReportsQrCodeTextOfFrame() throws Exception {
        useFrame(true);
        List<String> detected = new ArrayList<>();
        build(CameraXManager.CaptureType.Barcode).setQrCodeDetectedListener(detected::add);
        // Half a second of looper time is allowed for the frame to be analysed; the first reported
        // text must equal the encoded text exactly.
        runFor(500);
        assertFalse(detected.isEmpty());
        assertEquals(QR_TEXT, detected.get(0));
    }

    @Test
    public void barcodeModeReportsNothingWithoutQrCode() throws Exception {
        useFrame(false);
        List<String> detected = new ArrayList<>();
        build(CameraXManager.CaptureType.Barcode).setQrCodeDetectedListener(detected::add);
        runFor(500);
        // Over the same half second an all-white frame must yield no report at all.
        assertTrue(detected.isEmpty());
    }

    @Test
    public void photoIsTheFrameAsJpeg() throws Exception {
        useFrame(true);
        CameraXManager manager = build(CameraXManager.CaptureType.Photo);
        // Looper time runs both before and after takePhoto; the callback is only expected once the
        // second 100 ms have passed.
        runFor(100);
        List<ImageProxy> photos = new ArrayList<>();
        manager.takePhoto(mFolder.getRoot() + "/photo.jpg", new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(ImageProxy image) {
                photos.add(image);
            }

            @Override
            public void onError(ImageCaptureException exception) {
                // An error fails the test from inside the callback instead of silently leaving
                // photos empty.
                throw new AssertionError(exception);
            }
        });
        runFor(100);
        assertEquals(1, photos.size());
        assertEquals(300, photos.get(0).getWidth());
        // The first plane's buffer holds the encoded JPEG; decoding it with ImageIO gives height
        // 300, so together with width 300 the photo keeps the frame's size.
        byte[] jpeg = new byte[photos.get(0).getPlanes()[0].getBuffer().remaining()];
        photos.get(0).getPlanes()[0].getBuffer().get(jpeg);
        assertEquals(300, ImageIO.read(new java.io.ByteArrayInputStream(jpeg)).getHeight());
    }

    @Test
    public void recordingReportsStartAndFinalizeAndWritesFile() {
        CameraXManager manager = build(CameraXManager.CaptureType.Video);
        runFor(100);
        File video = new File(mFolder.getRoot(), "video.mp4");
        List<VideoRecordEvent> events = new ArrayList<>();
        manager.startRecordVideo(video.getPath(), events::add);
        runFor(500);
        manager.stopRecordVideo();
        runFor(100);
        // Exactly two events are expected, Start first and then Finalize.
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof VideoRecordEvent.Start);
        VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) events.get(1);
        assertFalse(finalize.hasError());
        // The recorded duration must cover the 500 ms of looper time between start and stop, and
        // the output file must not be empty.
        assertTrue(finalize.getRecordingStats().getRecordedDurationNanos() >= 500_000_000L);
        assertTrue(video.length() > 0);
    }
}
