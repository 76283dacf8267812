/*
 * Checks one picture capture with face quality on: the shutter follows the accelerometer, blank
 * preview frames bring up the no-face message, and the saved row holds the picture file, empty
 * sensor metadata and the preview's quality messages and scores.
 */
package com.qualevik.daonlab.capturing;

import static com.qualevik.daonlab.capturing.CaptureHost.click;
import static com.qualevik.daonlab.capturing.CaptureHost.tilt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureCaptureJobsTest extends CameraCaptureFixture {
    @Before
    public void setUp() {
        // JUnit runs the superclass's @Before first, so seeded already exists here.
        CaptureHost.only(seeded).photoEnabled = true;
    }

    @Test
    public void uprightShutterTakesJpgAndSavesSensorAndQualityJson() throws Exception {
        PictureTask pictureTask = seeded.project.projectTasks.get(0).pictureTasks.get(0);
        pictureTask.useQuality = pictureTask.qualityUI = pictureTask.qualityLivePreview = true;
        pictureTask.qualityProvider = "FACE_QUALITY";
        pictureTask.qualityThresholdProfile = CaptureHost.faceQualityProfile();

        Application app = RuntimeEnvironment.getApplication();
        controller = CaptureHost.start(seeded, R.string.capture_info_photo_title);
        CapturingActivity activity = controller.get();
        PictureCapturingFragment fragment = (PictureCapturingFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertEquals("Take a picture of your face", ((TextView) activity.findViewById(R.id.phrasePromptLabel)).getText().toString());

        // the shutter follows the upright sensor
        View shutter = activity.findViewById(R.id.takePhotoBtn);
        // Before any reading arrives the shutter is off.
        assertFalse(shutter.isEnabled());
        tilt(0.3f, 9.6f);
        assertTrue(shutter.isEnabled());
        tilt(9.6f, 0.3f);
        assertFalse(shutter.isEnabled());
        // Back upright so the shutter is enabled for the click below.
        tilt(0.3f, 9.6f);

        // a preview frame with no face in it: face quality asks the person to look at the camera
        Camera camera = fragment.mCameraSource.getCamera();
        Size size = fragment.mCameraSource.getPreviewSize();
        // Width times height times 3 / 2 is the size of an NV21 frame, a full luma plane plus
        // quarter-size chroma; for 640x480 that is 460800 bytes.
        byte[] blank = new byte[size.getWidth() * size.getHeight() * 3 / 2];
        // 128 everywhere gives a flat grey image with neutral colour, which holds no face.
        Arrays.fill(blank, (byte) 128);
        TextView feedback = activity.findViewById(R.id.fqUserInfo);
        // Feeds frames until feedback appears or 500 tries pass; the 2 ms real sleep gives time to
        // work outside the looper, and 100 ms of looper time lets the feedback update run.
        for (int i = 0; i < 500 && feedback.getText().length() == 0; i++) {
            shadowOf(camera).invokePreviewCallback(blank);
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(app.getString(R.string.fq_face_not_detected), feedback.getText().toString());
        assertEquals(View.VISIBLE, feedback.getVisibility());

        // After the shutter the bottom buttons show, and continue then stores the row.
        click(activity, R.id.takePhotoBtn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomContainerButtons).getVisibility());
        click(activity, R.id.bottomContainerCont);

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
        // The last preview message recorded matches the one shown on screen before the shot.
        assertEquals(app.getString(R.string.fq_face_not_detected),
                row.qualityScore.msgPreview.get(row.qualityScore.msgPreview.size() - 1).msg);
        // Scores from the blank preview frames were stored with the picture.
        assertFalse(row.qualityScore.faceFoundConfidence.scoresPreview.isEmpty());
    }
}
