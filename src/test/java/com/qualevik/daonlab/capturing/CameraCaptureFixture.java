package com.qualevik.daonlab.capturing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.qualevik.daonlab.start_screen.SeededProject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * Shared set-up of the camera capture tests: cameras, sensors and the camera permission, project-1
 * from the server stand-in, and the capture session left cleanly after each test.
 */
public abstract class CameraCaptureFixture {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected SeededProject seeded;
    protected ActivityController<CapturingActivity> controller;

    @Before
    public void setUpCameraCapture() throws Exception {
        CaptureHost.camerasAndSensors();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        seeded = new SeededProject(tmp.newFolder("uploads"));
    }

    @After
    public void tearDownCameraCapture() throws Exception {
        // Leave first, while the cameras and the server still exist, so the capture's clearing
        // ends before they go; a null controller, from a test that never started one, is skipped.
        CaptureHost.leave(controller);
        // The shadow holds camera infos statically, so they are dropped before the next test adds
        // its two again.
        ShadowCamera.clearCameraInfo();
        seeded.server.stop();
    }
}
