/*
 * Gives the capture tests their devices and drives a capture session through the main looper.
 * camerasAndSensors registers two cameras, a front-camera recording profile and an accelerometer,
 * and must run before tilt, which sends readings from that same accelerometer. start saves the
 * seeded project, opens CapturingActivity on its session and checks and passes the first info
 * screen, and leave closes that session at the end. idle, idleFor and click advance the paused
 * looper clock, so a timed step in a test happens only when the test moves time on.
 */
package com.qualevik.daonlab.capturing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Looper;
import android.widget.TextView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.quality_threshold_profile.ProfileValue;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.qualevik.daonlab.start_screen.SeededProject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/** The host's devices for the capture tests, and a capture session started as a person starts it. */
final class CaptureHost {
    /**
     * Set by camerasAndSensors and read by tilt, so events go to the very sensor object that was
     * added to the sensor manager.
     */
    private static Sensor accelerometer;

    private CaptureHost() {
    }

    /**
     * A back and a front camera (the front one records 1280x720), an accelerometer, and frames on
     * the looper's clock only.
     */
    static void camerasAndSensors() {
        // With the choreographer paused, frame callbacks wait for the looper clock, which only
        // moves when idle or idleFor advance it.
        ShadowChoreographer.setPaused(true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 keeps the default facing, which is CAMERA_FACING_BACK.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        // Registered under camera id 1 so profile lookups for the front camera find it.
        ShadowCamcorderProfile.addProfile(1, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensorManager().addSensor(accelerometer);
    }

    private static org.robolectric.shadows.ShadowSensorManager sensorManager() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /** Leaves only the given kind of task enabled on the seeded project's task. */
    static ProjectTask only(SeededProject seeded) {
        // Clears all seven kind flags on the first task; the caller then sets the one it wants, as
        // in only(seeded).photoEnabled = true.
        ProjectTask task = seeded.project.projectTasks.get(0);
        task.videoEnabled = task.audioEnabled = task.photoEnabled = task.flashingVideoEnabled = false;
        task.behavioralEnabled = task.photoDocumentEnabled = task.photoDocumentCaptureEnabled = false;
        return task;
    }

    /** Saves the project, opens its first session and passes the info screen with the given title. */
    static ActivityController<CapturingActivity> start(SeededProject seeded, int infoTitle) {
        Application app = RuntimeEnvironment.getApplication();
        // A plain activity serves as the context for saving, and the returned session id picks the
        // session to open.
        String sessionId = seeded.save(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityController<CapturingActivity> controller = Robolectric.buildActivity(CapturingActivity.class,
                CapturingActivity.getIntent(app, "task-1", sessionId, "1")).setup();
        // Runs the set-up's posted work so the first info screen is in place before its title is
        // read; a wrong first task fails the assertion here.
        idle();
        CapturingActivity activity = controller.get();
        assertEquals(app.getString(infoTitle),
                ((TextView) activity.findViewById(R.id.infoCaptureMsgTitle)).getText().toString());
        click(activity, R.id.infoCaptureMsgBtn);
        return controller;
    }

    /** Face quality thresholds: confidences 0.5, eye distance 40, pose -15..15, levels 30. */
    static QualityThresholdProfile faceQualityProfile() {
        QualityThresholdProfile profile = new QualityThresholdProfile();
        profile.id = "profile-1";
        profile.qualityProvider = "FACE_QUALITY";
        profile.faceFoundConfidence = threshold(0.5f, 1f);
        profile.eyesFoundConfidence = threshold(0.5f, 1f);
        profile.eyesDistance = threshold(40, 0);
        profile.poseAngle = threshold(-15, 15);
        profile.faceFrontalConfidence = threshold(0.5f, 1f);
        profile.uniformLightningConfidence = threshold(0.5f, 1f);
        profile.exposure = threshold(30, 0);
        profile.sharpness = threshold(30, 0);
        profile.grayscaleDensity = threshold(30, 0);
        profile.eyesOpenConfidence = threshold(0.5f, 1f);
        return profile;
    }

    private static ProfileValue threshold(float min, float max) {
        ProfileValue value = new ProfileValue();
        value.thresholdMin = min;
        value.thresholdMax = max;
        return value;
    }

    /**
     * Leaves the screen, which cancels the capture, and waits until its clearing task has finished
     * the activity, so no clearing runs on into the next test.
     */
    static void leave(ActivityController<CapturingActivity> controller) throws InterruptedException {
        // Null when a test never started a session or has already left it itself, as
        // flashingSequence does.
        if (controller == null) {
            return;
        }
        controller.pause().stop();
        // Polls at most 500 times, idling the looper and sleeping 10 ms of real time, for work the
        // looper clock alone does not drive; the activity is destroyed afterwards whether or not
        // it reached finishing.
        for (int i = 0; i < 500 && !controller.get().isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        controller.destroy();
    }

    /**
     * Sends one accelerometer reading with z fixed at 0.5; the tests treat y near 9.6 as upright
     * and x near 9.6 as turned on its side.
     */
    static void tilt(float x, float y) {
        sensorManager().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 0.5f}).build());
        idle();
    }

    /** Runs what is due and one frame. */
    static void idle() {
        // Advances the clock by one frame delay, which with the choreographer paused runs one
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles after the click so work the click listener posts runs before the test checks the
     * screen.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }
}
