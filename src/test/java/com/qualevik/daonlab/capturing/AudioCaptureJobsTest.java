/*
 * Runs the audio capture task of a seeded project through CapturingActivity with a scripted
 * microphone, covering recording, playback, retake, saving and the digit prompt. setUp makes
 * ShadowAudioRecord return a square tone at about 5 ms per read, counting reads on reads. Once
 * three reads have happened, each further read is held at gate. Tests wait on the read count to
 * know recording is running, and close the gate to freeze input while they sample the sound-level
 * ring. The saved AudioData row and WAV file in the activity's files directory are checked at the
 * end.
 */
package com.qualevik.daonlab.capturing;

import static com.qualevik.daonlab.capturing.CaptureHost.click;
import static com.qualevik.daonlab.capturing.CaptureHost.idleFor;
import static com.qualevik.daonlab.capturing.CaptureHost.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.capturing.audio.AudioCapturingFragment;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.audio_data.AudioData;
import com.qualevik.daonlab.model.audio_data.AudioDataTableDefinition;
import com.qualevik.daonlab.start_screen.SeededProject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class AudioCaptureJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SeededProject seeded;
    private CountDownLatch reads;
    /**
     * Starts open with count 0, so reads pass straight through until a test installs a closed
     * gate.
     */
    private CountDownLatch gate = new CountDownLatch(0);
    private ActivityController<CapturingActivity> controller;

    @Before
    public void setUp() throws Exception {
        // frames come with the looper's clock only, so the sound-level animation can be seen
        CaptureHost.camerasAndSensors();
        seeded = new SeededProject(tmp.newFolder("uploads"));
        CaptureHost.only(seeded).audioEnabled = true;
        // The microphone gives a tone of peak 16000, paced like a device; its third read waits at
        // the gate while one is set.
        reads = new CountDownLatch(3);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Even samples are +16000 and odd ones -16000, so every read has peak
                    // magnitude 16000.
                    buffer[offset + i] = (short) (i % 2 == 0 ? 16000 : -16000);
                }
                // about 5 ms a read
                LockSupport.parkNanos(5_000_000);
                reads.countDown();
                // The count stays at zero after the third read, so every later read also waits at
                // the gate.
                if (reads.getCount() == 0) {
                    try {
                        // An interrupted wait just lets the read return its samples.
                        gate.await();
                    } catch (InterruptedException ignored) {
                    }
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The gate is opened before leaving the activity, so a read thread blocked on it can
        // return.
        gate.countDown();
        CaptureHost.leave(controller);
        // Clearing the static source undoes the setSource call made in setUp.
        ShadowAudioRecord.clearSource();
        seeded.server.stop();
    }

    private CapturingActivity startSession() {
        // Starts the capture session at the audio info screen; the frame layout must then hold
        // AudioCapturingFragment.
        controller = CaptureHost.start(seeded, R.string.capture_info_audio_title);
        CapturingActivity activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof AudioCapturingFragment);
        return activity;
    }

    @Test
    public void phraseIsRecordedToWavReplayedRetakenAndSaved() throws Exception {
        // Permission is granted before starting, unlike the second test, so the first tap records.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CapturingActivity activity = startSession();
        assertEquals("\"The quick brown fox jumps over the lazy dog\"",
                ((TextView) activity.findViewById(R.id.phrasePrompt)).getText().toString());

        for (int take = 0; take < 2; take++) {
            // A closed gate for this take: after three reads the microphone blocks, holding the
            // sound level still while the ring is sampled.
            gate = new CountDownLatch(1);
            click(activity, R.id.recordBtn);
            assertTrue(reads.await(5, TimeUnit.SECONDS));
            // the sound level so far (16000 of 32767) pulses the ring around the button to 1.98 times
            float largest = 1f;
            for (int step = 0; step < 25; step++) {
                idleFor(10);
                largest = Math.max(largest, activity.findViewById(R.id.recordSoundLevel).getScaleX());
            }
            assertEquals(1 + 2 * 16000f / 32767, largest, 0.01f);
            // Opening the gate lets reads continue, so the next click can stop the recording.
            gate.countDown();
            click(activity, R.id.recordBtn);
            assertEquals(View.VISIBLE, visibility(activity, R.id.bottomContainerButtons));
            if (take == 0) {
                File wav = new File(activity.getFilesDir(), "audio_task_1.wav");
                // The shadow media player needs media info for this path; a 1000 ms duration with
                // a 10 ms preparation delay lets playback end within the 2000 ms idle.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()),
                        new ShadowMediaPlayer.MediaInfo(1000, 10));
                click(activity, R.id.playBtn);
                assertEquals(View.GONE, visibility(activity, R.id.bottomContainerButtons));
                idleFor(2000);
                assertEquals(View.VISIBLE, visibility(activity, R.id.bottomContainerButtons));
                // Retake brings back the record button, and the read counter is reset so the
                // second take can wait for three new reads.
                click(activity, R.id.bottomContainerRetake);
                assertEquals(View.VISIBLE, visibility(activity, R.id.recordBtn));
                reads = new CountDownLatch(3);
            }
        }
        click(activity, R.id.bottomContainerCont);

        DBDriver db = new DBDriver(activity);
        List<ModelEntityInterface> rows = db.getModelEntitiesList(new AudioDataTableDefinition());
        // One row for two takes, since only the second take was kept with Continue.
        assertEquals(1, rows.size());
        AudioData row = (AudioData) rows.get(0);
        assertEquals("audio-1", row.audioTaskId);
        assertEquals(new File(activity.getFilesDir(), "audio_task_1.wav").getPath(), row.fileName);
        File wav = new File(row.fileName);
        // 44 + 3 * 1600 * 2 = 9644 bytes: the 44-byte WAV header plus 9600 bytes of two-byte
        // samples at least.
        assertTrue(wav.length() >= 44 + 3 * 1600 * 2);
        // the upload screen follows the last task
        assertEquals(activity.getString(R.string.task_uploading),
                ((TextView) activity.findViewById(R.id.infoCaptureMsgTitle)).getText().toString());
    }

    @Test
    public void deniedMicrophoneRecordsNothingThenDigitsScrollUntilTheirTimeout() throws Exception {
        // The seeded audio task becomes a DIGITS task with phrase 4821 before the session starts.
        seeded.project.projectTasks.get(0).audioTasks.get(0).type = "DIGITS";
        seeded.project.projectTasks.get(0).audioTasks.get(0).phrase = "4821";
        CapturingActivity activity = startSession();
        File wav = new File(activity.getFilesDir(), "audio_task_1.wav");

        // without the microphone permission a tap only asks for it again
        click(activity, R.id.recordBtn);
        // Without permission the tap only leaves a request for RECORD_AUDIO; no file is created
        // and the record button stays visible.
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(wav.exists());
        assertEquals(View.VISIBLE, visibility(activity, R.id.recordBtn));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(activity, R.id.recordBtn);
        // Right after the tap the current slot is empty and the first digit waits on the right.
        // Each second of looper time then shifts the strip one digit: 4 after one second, and 8
        // after two with 4 moved left.
        TextView current = activity.findViewById(R.id.currentDigit);
        assertEquals("", current.getText().toString());
        assertEquals("4", ((TextView) activity.findViewById(R.id.rightDigit1)).getText().toString());
        idleFor(1000);
        assertEquals("4", current.getText().toString());
        idleFor(1000);
        assertEquals("8", current.getText().toString());
        assertEquals("4", ((TextView) activity.findViewById(R.id.leftDigit1)).getText().toString());
        // The gate is still open here, so three reads only confirm that the microphone is running.
        assertTrue(reads.await(5, TimeUnit.SECONDS));
        // four digits give (4 + 1) + 2 seconds, then the recording stops by itself
        idleFor(5000);
        assertEquals(View.VISIBLE, visibility(activity, R.id.bottomContainerButtons));
        click(activity, R.id.bottomContainerCont);

        // The single row points at the same WAV path, and the file holds more than its 44-byte
        // header.
        List<ModelEntityInterface> rows = new DBDriver(activity).getModelEntitiesList(new AudioDataTableDefinition());
        assertEquals(1, rows.size());
        assertEquals(wav.getPath(), ((AudioData) rows.get(0)).fileName);
        assertTrue(wav.length() > 44);
    }
}
