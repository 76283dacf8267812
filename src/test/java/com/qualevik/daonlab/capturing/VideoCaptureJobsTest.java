/*
 * Runs a plain video task and a flashing video task end to end on the looper clock, checking what
 * the screen shows at each moment and which row is saved. The plain test also puts in place the
 * file the host recorder would leave and registers it with the media player shadow, so replay can
 * run for its length.
 */
package com.qualevik.daonlab.capturing;

import static com.qualevik.daonlab.capturing.CaptureHost.click;
import static com.qualevik.daonlab.capturing.CaptureHost.idleFor;
import static com.qualevik.daonlab.capturing.CaptureHost.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoData;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoDataTableDefinition;
import com.qualevik.daonlab.model.video_data.VideoData;
import com.qualevik.daonlab.model.video_data.VideoDataTableDefinition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCaptureJobsTest extends CameraCaptureFixture {
    @Test
    public void videoRecordsForTheTaskDurationReplaysAndSaves() throws Exception {
        // Only the video kind is on, so the session opens on the video info screen.
        CaptureHost.only(seeded).videoEnabled = true;
        controller = CaptureHost.start(seeded, R.string.capture_info_video_title);
        CapturingActivity activity = controller.get();

        // the positioning hint comes first; tapping it away enables recording
        assertFalse(activity.findViewById(R.id.recordBtn).isEnabled());
        click(activity, R.id.instructContainer);
        click(activity, R.id.recordBtn);
        // The progress bar shows while recording.
        assertEquals(View.VISIBLE, visibility(activity, R.id.videoProgress));
        // A reading during recording gives the sensor window accelerometer data to store.
        CaptureHost.tilt(0.2f, 9.7f);
        idleFor(4000);
        // After four seconds of a five-second task the record button is still showing.
        assertEquals(View.VISIBLE, visibility(activity, R.id.recordBtn));
        CaptureHost.tilt(0.3f, 9.6f);
        // five seconds of the task, one progress tick, then the finish message for 800 ms
        idleFor(1050);
        // At 5050 ms recording is over: the record button is hidden, and the finish message keeps
        // the bottom buttons hidden.
        assertEquals(View.INVISIBLE, visibility(activity, R.id.recordBtn));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.bottomContainerButtons));
        idleFor(800);
        // 800 ms later the finish message is gone and the buttons show.
        assertEquals(View.VISIBLE, visibility(activity, R.id.bottomContainerButtons));

        // the host's recorder writes nothing: the file it would leave is put in place
        File mp4 = new File(activity.getFilesDir(), "video_task_3.mp4");
        // createNewFile returns true only if the file did not exist, so nothing had written it
        // yet.
        assertTrue(mp4.createNewFile());
        // Gives the player a 5000 ms length and 10 ms preparation for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 10));
        click(activity, R.id.playBtn);
        // Replay hides the bottom buttons until it ends; 5100 ms passes the 5000 ms length.
        assertEquals(View.GONE, visibility(activity, R.id.bottomContainerButtons));
        idleFor(5100);
        assertEquals(View.VISIBLE, visibility(activity, R.id.bottomContainerButtons));
        // the sensor window closes with the progress thread
        CaptureSensorData sensors = ((CapturingBaseFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frameLayout)).mCaptureSensorData;
        // Up to 500 sleeps of 10 ms real time, since the stored data is filled outside the looper
        // clock.
        for (int i = 0; i < 500 && !sensors.getStoredSensorData().contains("Accelerometer"); i++) {
            Thread.sleep(10);
        }
        click(activity, R.id.bottomContainerCont);

        List<ModelEntityInterface> rows = new DBDriver(activity).getModelEntitiesList(new VideoDataTableDefinition());
        assertEquals(1, rows.size());
        VideoData row = (VideoData) rows.get(0);
        assertEquals("video-1", row.videoTaskId);
        assertEquals(mp4.getPath(), row.fileName);
        // Metadata is JSON keyed by sensor name, with X holding nested arrays of samples.
        assertTrue(row.metadata, row.metadata.contains("\"Accelerometer\":{\"X\":[["));
    }

    /**
     * The shown colour is read from the PorterDuff filter on the flashing view's drawable.
     */
    private static int shownColor(CapturingActivity activity) {
        ImageView flashing = activity.findViewById(R.id.flashingColor);
        return ((PorterDuffColorFilter) flashing.getDrawable().getColorFilter()).getColor();
    }

    @Test
    public void flashingVideoShowsItsSequenceAtTaskBrightnessAndSavesIt() throws Exception {
        CaptureHost.only(seeded).flashingVideoEnabled = true;
        // Brightness 80 maps to a window screen brightness of 0.8.
        seeded.project.projectTasks.get(0).flashingVideoTasks.get(0).brightness = 80;
        controller = CaptureHost.start(seeded, R.string.capture_info_flashing_video_title);
        CapturingActivity activity = controller.get();
        // Kept to check it is restored once flashing ends.
        float brightness = activity.getWindow().getAttributes().screenBrightness;

        click(activity, R.id.recordBtn);
        assertEquals(View.VISIBLE, visibility(activity, R.id.flashingColor));
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // a second's start, then six slots of 500 ms (8 ms each counted to flash them)
        idleFor(1000);
        // After the one-second start the first slot is white.
        assertEquals(Color.WHITE, shownColor(activity));
        idleFor(500);
        // 500 ms on, the second slot is black.
        assertEquals(Color.BLACK, shownColor(activity));
        // Total time is now 1000 + 500 + 2548 = 4048 ms, the start plus six 500 ms slots plus 6 ×
        // 8 ms, by which the flashing view is gone.
        idleFor(5 * 500 + 6 * 8);
        assertEquals(View.GONE, visibility(activity, R.id.flashingColor));
        // Window brightness is back to its value before recording.
        assertEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        idleFor(800);
        // Built before continue so it can be compared with the saved row.
        File mp4 = new File(activity.getFilesDir(), "flash_video_task_4.mp4");
        click(activity, R.id.bottomContainerCont);

        List<ModelEntityInterface> rows = new DBDriver(activity).getModelEntitiesList(new FlashingVideoDataTableDefinition());
        assertEquals(1, rows.size());
        FlashingVideoData row = (FlashingVideoData) rows.get(0);
        assertEquals("flash-1", row.flashingVideoTaskId);
        // The pattern below allows exactly six entries, one per slot.
        assertEquals(mp4.getPath(), row.fileName);
        // white, black, then a random black or white for each remaining slot
        assertTrue(row.sequence, row.sequence.matches("\\[wh, bk(, (wh|bk)){4}]"));
    }
}
