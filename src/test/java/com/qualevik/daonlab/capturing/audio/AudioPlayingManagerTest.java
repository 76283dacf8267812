/*
 * Checks that AudioPlayingManager reports a played recording as finished once and a failed start
 * as an error, by counting the listener's callbacks. Robolectric's ShadowMediaPlayer is given
 * either media info or an exception for each data source, so no real audio is decoded. The main
 * looper is advanced by hand, so that the player's scheduled preparation and completion can run.
 */
package com.qualevik.daonlab.capturing.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayingManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test method, so both counters start at zero in
     * every test.
     */
    private int finished;
    private int errors;

    private final AudioPlayingManager manager = new AudioPlayingManager(
            new AudioPlayingManager.OnPlayerStateChangedListener() {
                @Override
                public void onAudioPlayingFinished() {
                    finished++;
                }

                @Override
                public void onAudioPlayingError() {
                    errors++;
                }
            });

    @Test
    public void playsRecordingToItsEnd() throws IOException {
        String path = tmp.newFile("audio_task_1.wav").getPath();
        // Registers a 1000 ms duration and a 10 ms preparation delay for this path, so the two
        // seconds idled below cover both the preparation and the whole playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 10));

        manager.startPlaying(path);
        // Moves the main looper's clock forward, so the shadow player's queued prepare and
        // completion callbacks are delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, finished);
        assertEquals(0, errors);
    }

    @Test
    public void unreadableOrMissingRecordingReportsError() throws IOException {
        String path = tmp.newFile("broken.wav").getPath();
        // Makes setting this path as the data source throw the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));

        manager.startPlaying(path);
        // This file was never created, so it is a second failing source: there are two errors, and
        // neither call may count as finished.
        manager.startPlaying(new File(tmp.getRoot(), "none.wav").getPath());

        assertEquals(2, errors);
        assertEquals(0, finished);
    }
}
