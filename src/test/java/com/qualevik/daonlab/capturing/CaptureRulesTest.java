/*
 * Checks three capture rules on the shared camera set-up: which screens a session shows and in
 * what order, which face quality message appears after a window of results, and how flashing
 * sequences are built. The first test steps a real session with showNext. The face quality test
 * drives FaceQuality directly on an inflated layout with hand-made results. flashingSequence runs
 * a whole flashing recording, three times in one test, closing each session itself before the next
 * starts.
 */
package com.qualevik.daonlab.capturing;

import static com.qualevik.daonlab.capturing.CaptureHost.click;
import static com.qualevik.daonlab.capturing.CaptureHost.idle;
import static com.qualevik.daonlab.capturing.CaptureHost.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.capturing.audio.AudioCapturingFragment;
import com.qualevik.daonlab.capturing.quality.FaceQuality;
import com.qualevik.daonlab.capturing.video.FlashingVideoCapturingFragment;
import com.qualevik.daonlab.capturing.video.VideoCapturingFragment;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoData;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoDataTableDefinition;
import com.qualevik.daonlab.model.flashing_video_task.FlashingVideoTask;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.qualevik.sdk.face.FaceResults;
import com.qualevik.sdk.face.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaptureRulesTest extends CameraCaptureFixture {
    @Test
    public void enabledTasksFollowOrderNoEachAfterItsInfoScreenThenUploadScreen() {
        // Every kind is switched off first, so only the three set next take part.
        ProjectTask task = CaptureHost.only(seeded);
        task.audioEnabled = task.videoEnabled = task.flashingVideoEnabled = true;
        // Order numbers 1, 2 and 3 put video, flashing video and audio in that order, which is why
        // start expects the video info title.
        task.audioTasks.get(0).orderNo = 3;
        task.videoTasks.get(0).orderNo = 1;
        task.flashingVideoTasks.get(0).orderNo = 2;
        // the picture task comes first by number, but its kind is not enabled
        task.pictureTasks.get(0).orderNo = 0;
        controller = CaptureHost.start(seeded, R.string.capture_info_video_title);
        CapturingActivity activity = controller.get();

        List<Class<?>> shown = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<String> menuTitles = new ArrayList<>();
        // Six steps cover the three capture screens, the info screens before the second and third,
        // and the closing upload screen; each screen is recorded before showNext moves past it.
        for (int i = 0; i < 6; i++) {
            Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            shown.add(current.getClass());
            menuTitles.add(((TextView) activity.findViewById(R.id.menuTitle)).getText().toString());
            // Capture screens add an empty title so the titles list lines up with shown index by
            // index.
            titles.add(current instanceof InfoCapturingFragment
                    ? ((TextView) activity.findViewById(R.id.infoCaptureMsgTitle)).getText().toString() : "");
            // each capture screen moves on as its continue button does
            activity.showNext();
            idle();
        }

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList(VideoCapturingFragment.class, InfoCapturingFragment.class,
                FlashingVideoCapturingFragment.class, InfoCapturingFragment.class, AudioCapturingFragment.class,
                InfoCapturingFragment.class), shown);
        // Index 4 of menuTitles is the audio screen, which reads 3 of 3 because the picture task
        // at order 0 is switched off and not counted.
        assertEquals(Arrays.asList("", app.getString(R.string.capture_info_flashing_video_title), "",
                app.getString(R.string.capture_info_audio_title), "", app.getString(R.string.task_uploading)), titles);
        // tasks are counted among the enabled ones only
        assertEquals(app.getString(R.string.capture_audio_menu_title, 3, 3), menuTitles.get(4));
    }

    /** Feeds one feedback window of results and returns the feedback shown after it. */
    private static String feedback(FaceQuality faceQuality, TextView shown, Result... results) {
        // Results go straight into processFaceResult rather than through a camera; two seconds on
        // the looper clock then let the due feedback update run before the text is read.
        for (Result result : results) {
            faceQuality.processFaceResult(result);
        }
        idleFor(2000);
        return shown.getText().toString();
    }

    @Test
    public void faceQualityShowsTheThresholdBrokenMostOftenInEachWindow() {
        Application app = RuntimeEnvironment.getApplication();
        QualityThresholdProfile profile = CaptureHost.faceQualityProfile();
        // Only the picture capture layout is needed, so FaceQuality can find its feedback view; no
        // camera is opened.
        View view = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get())
                .inflate(R.layout.fragment_picture_capturing, null);
        TextView shown = view.findViewById(R.id.fqUserInfo);
        FaceQuality faceQuality = new FaceQuality(app, view, true, true, true, profile);
        faceQuality.startFaceQuality();
        // A short idle lets anything startFaceQuality posted run before the first window is fed.
        idleFor(10);

        // The three results differ only in the eighth and ninth values: blurred has 10 in the
        // ninth and dark 10 in the eighth, both below the level minimum of 30 in
        // faceQualityProfile.
        Result good = FaceResults.quality(0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 60, 0, 50, 50, 50);
        Result blurred = FaceResults.quality(0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 60, 0, 50, 10, 50);
        Result dark = FaceResults.quality(0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 60, 0, 10, 50, 50);
        // Two good results break nothing, so the feedback stays empty.
        assertEquals("", feedback(faceQuality, shown, good, good));
        // In this window sharpness is broken twice and the eighth-value check once, so the
        // sharpness message wins.
        assertEquals(app.getString(R.string.fq_sharpness), feedback(faceQuality, shown, blurred, blurred, dark));
        // pose is checked on both sides
        assertEquals(app.getString(R.string.fq_face_tilted), feedback(faceQuality, shown,
                FaceResults.quality(0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 60, 20, 50, 50, 50)));
        // 20 lies above the pose maximum of 15 and -20 below the minimum of -15, and both give the
        // tilted message.
        assertEquals(app.getString(R.string.fq_face_tilted), feedback(faceQuality, shown,
                FaceResults.quality(0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 60, -20, 50, 50, 50)));
        // a tie goes to the check listed first: no face before closed eyes
        assertEquals(app.getString(R.string.fq_face_not_detected), feedback(faceQuality, shown,
                FaceResults.quality(0.1f, 0.9f, 0.9f, 0.9f, 0.1f, 60, 0, 50, 50, 50)));
        // The sixth value drops from 60 to 20, below the minimum of 40 that faceQualityProfile
        // sets for eye distance.
        assertEquals(app.getString(R.string.fq_face_to_small), feedback(faceQuality, shown,
                FaceResults.quality(0.9f, 0.9f, 0.9f, 0.9f, 0.9f, 20, 0, 50, 50, 50)));
        // an empty window clears the feedback
        assertEquals("", feedback(faceQuality, shown));
        // Stops the feedback updates started by startFaceQuality.
        faceQuality.stopFaceQuality();
    }

    /**
     * Sets up a flashing-only session of nine 100 ms slots, records it through to saving, and
     * returns the sequence stored in the first FlashingVideoData row.
     */
    private String flashingSequence(String sequenceType) throws InterruptedException {
        FlashingVideoTask flashing = CaptureHost.only(seeded).flashingVideoTasks.get(0);
        // only leaves every kind off, so flashing is switched back on here.
        seeded.project.projectTasks.get(0).flashingVideoEnabled = true;
        flashing.sequenceType = sequenceType;
        flashing.numberOfColourSlots = 9;
        flashing.durationOfColourSlot = 100;
        controller = CaptureHost.start(seeded, R.string.capture_info_flashing_video_title);
        CapturingActivity activity = controller.get();
        click(activity, R.id.recordBtn);
        // One second's start, nine 100 ms slots, 8 ms counted per slot and the 800 ms finish
        // message: 1000 + 900 + 72 + 800 = 2772 ms.
        idleFor(1000 + 9 * 100 + 9 * 8 + 800);
        // Continue stores the recording's row, sequence included.
        click(activity, R.id.bottomContainerCont);
        String sequence = ((FlashingVideoData) new DBDriver(activity)
                .getModelEntitiesList(new FlashingVideoDataTableDefinition()).get(0)).sequence;
        // Each call leaves its own session before the next call starts one, and nulling the
        // controller keeps the fixture's teardown from leaving it twice.
        CaptureHost.leave(controller);
        controller = null;
        return sequence;
    }

    @Test
    public void flashingSequenceStartsWhiteBlackThenFollowsItsType() throws Exception {
        // With nine slots, white and black alternate from white to white.
        assertEquals("[wh, bk, wh, bk, wh, bk, wh, bk, wh]", flashingSequence("BLACK_WHITE"));

        List<String> colours = Arrays.asList("rd", "gr", "bl", "mg", "cy", "yl");
        // The stored form is a bracketed, comma-separated list; stripping the brackets and
        // splitting gives one entry per slot.
        List<String> forced = Arrays.asList(flashingSequence("RAND_FORCED_TRANS").replaceAll("[\\[\\]]", "").split(", "));
        assertEquals(Arrays.asList("wh", "bk"), forced.subList(0, 2));
        // From the third slot on, each slot is one of the six colours and differs from the slot
        // before it.
        for (int i = 2; i < 9; i++) {
            assertTrue(forced.toString(), colours.contains(forced.get(i)));
            assertNotEquals(forced.toString(), forced.get(i - 1), forced.get(i));
        }

        List<String> white = Arrays.asList(flashingSequence("RAND_FORCED_TRANS_EXTRA_WHITE").replaceAll("[\\[\\]]", "").split(", "));
        // every third slot from the fifth is white again
        assertEquals("wh", white.get(4));
        assertEquals("wh", white.get(7));
        // The slots between the white ones hold colours; only the two pairs of neighbouring colour
        // slots need checking for a change, since a white slot always differs from a colour.
        for (int i : new int[]{2, 3, 5, 6, 8}) {
            assertTrue(white.toString(), colours.contains(white.get(i)));
        }
        assertNotEquals(white.get(2), white.get(3));
        assertNotEquals(white.get(5), white.get(6));
    }
}
