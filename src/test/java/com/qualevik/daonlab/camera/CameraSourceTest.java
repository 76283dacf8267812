/*
 * Checks that CameraSource opens the requested front camera, picks the listed preview and video
 * sizes nearest the requests, and takes a picture. The shadow camera is first given a back camera
 * at id 0 and a front camera at id 1 mounted at 270 degrees. Its size lists are set through
 * Camera.Parameters before release. Starting a CameraSourcePreview with the source opens the
 * camera.
 */
package com.qualevik.daonlab.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.hardware.Camera;

import com.google.android.gms.common.images.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraSourceTest {

    @Test
    public void picksClosestSizesAndTakesPicture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        Camera camera = Camera.open(1);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("preview-size-values", "640x480,1280x720,1920x1080");
        parameters.set("video-size-values", "640x480,1280x720,1920x1080,3840x2160");
        camera.setParameters(parameters);
        // Released here so CameraSource can open camera 1 itself, and the test relies on it seeing
        // the size lists just set.
        camera.release();

        CameraSource cameraSource = new CameraSource.Builder(activity)
                .setRequestedPreviewSize(1300, 700)
                .setRequestedVideoSize(800, 600, 1280, 720)
                .setFacing(1)
                .setCaptureType("video")
                .build();
        new CameraSourcePreview(activity, null).start(cameraSource);

        assertEquals(1, cameraSource.getOpenCameraId());
        // 1280x720 is the listed preview size nearest the requested 1300x700.
        assertEquals(new Size(1280, 720), cameraSource.getPreviewSize());
        // 640x480 is closer to 800x600 but below the minimum
        assertEquals(new Size(1280, 720), cameraSource.getVideoSize());
        // Rotation 3 is the front camera's 270 degrees counted in quarter turns.
        assertEquals(3, cameraSource.getRotation());

        byte[][] picture = new byte[1][];
        // The data is checked right after the call, so the callback must have run by the time
        // takePicture returns.
        cameraSource.takePicture(null, data -> picture[0] = data);
        assertNotNull(picture[0]);
    }
}
