package com.qualevik.daonlab.capturing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.images.Size;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.capturing.picture.PictureCapturingFragment;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.picture_data.PictureData;
import com.qualevik.daonlab.model.picture_data.PictureDataTableDefinition;
import com.qualevik.daonlab.model.picture_task.PictureTask;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.quality_threshold_profile.ProfileValue;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.qualevik.daonlab.start_screen.SeededProject;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureCaptureJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SeededProject seeded;
    private ActivityController<CapturingActivity> controller;
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        seeded = new SeededProject(tmp.newFolder("uploads"));
        ProjectTask task = seeded.project.projectTasks.get(0);
        task.videoEnabled = task.audioEnabled = task.flashingVideoEnabled = task.behavioralEnabled = false;
        task.photoDocumentEnabled = task.photoDocumentCaptureEnabled = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
        seeded.server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    private void tilt(float x, float y) {
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 0.5f}).build();
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(event);
        idle();
    }

    private static ProfileValue threshold(float min, float max) {
        ProfileValue value = new ProfileValue();
        value.thresholdMin = min;
        value.thresholdMax = max;
        return value;
    }

    @Test
    public void uprightShutterTakesJpgAndSavesSensorAndQualityJson() throws Exception {
        PictureTask pictureTask = seeded.project.projectTasks.get(0).pictureTasks.get(0);
        pictureTask.useQuality = pictureTask.qualityUI = pictureTask.qualityLivePreview = true;
        pictureTask.qualityProvider = "FACE_QUALITY";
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
        pictureTask.qualityThresholdProfile = profile;

        Application app = RuntimeEnvironment.getApplication();
        String sessionId = seeded.save(Robolectric.buildActivity(Activity.class).setup().get());
        controller = Robolectric.buildActivity(CapturingActivity.class,
                CapturingActivity.getIntent(app, "task-1", sessionId, "1")).setup();
        idle();
        CapturingActivity activity = controller.get();
        assertEquals(app.getString(R.string.capture_info_photo_title),
                ((TextView) activity.findViewById(R.id.infoCaptureMsgTitle)).getText().toString());
        activity.findViewById(R.id.infoCaptureMsgBtn).performClick();
        idle();
        PictureCapturingFragment fragment = (PictureCapturingFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertEquals("Take a picture of your face", ((TextView) activity.findViewById(R.id.phrasePromptLabel)).getText().toString());

        // the shutter follows the upright sensor
        View shutter = activity.findViewById(R.id.takePhotoBtn);
        assertFalse(shutter.isEnabled());
        tilt(0.3f, 9.6f);
        assertTrue(shutter.isEnabled());
        tilt(9.6f, 0.3f);
        assertFalse(shutter.isEnabled());
        tilt(0.3f, 9.6f);

        // a preview frame with no face in it: face quality asks the person to look at the camera
        Camera camera = fragment.mCameraSource.getCamera();
        Size size = fragment.mCameraSource.getPreviewSize();
        byte[] blank = new byte[size.getWidth() * size.getHeight() * 3 / 2];
        Arrays.fill(blank, (byte) 128);
        TextView feedback = activity.findViewById(R.id.fqUserInfo);
        for (int i = 0; i < 500 && feedback.getText().length() == 0; i++) {
            shadowOf(camera).invokePreviewCallback(blank);
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(app.getString(R.string.fq_face_not_detected), feedback.getText().toString());
        assertEquals(View.VISIBLE, feedback.getVisibility());

        shutter.performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomContainerButtons).getVisibility());
        activity.findViewById(R.id.bottomContainerCont).performClick();
        idle();

        List<ModelEntityInterface> rows = new DBDriver(activity).getModelEntitiesList(new PictureDataTableDefinition());
        assertEquals(1, rows.size());
        PictureData row = (PictureData) rows.get(0);
        assertEquals("picture-1", row.pictureTaskId);
        File jpg = new File(row.fileName);
        assertEquals(new File(activity.getFilesDir(), "picture_task_2.jpg"), jpg);
        // the host camera hands over an empty picture
        assertTrue(jpg.exists());
        // the host camera answers at once, before the sensor window opens, so no samples are in it
        assertEquals("{}", row.metadata);
        assertEquals(app.getString(R.string.fq_face_not_detected),
                row.qualityScore.msgPreview.get(row.qualityScore.msgPreview.size() - 1).msg);
        assertFalse(row.qualityScore.faceFoundConfidence.scoresPreview.isEmpty());
    }
}
