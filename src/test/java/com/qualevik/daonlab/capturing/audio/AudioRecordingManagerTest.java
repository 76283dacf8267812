/*
 * Drives AudioRecordingManager against Robolectric's ShadowAudioRecord. A fixed square wave is fed
 * in as microphone input, the listener collects sound levels from whatever thread calls it, and
 * the written WAV file is parsed byte by byte to check its 44-byte header and its first samples. A
 * second case checks that a path inside a missing directory gives one error and no levels.
 */
package com.qualevik.daonlab.capturing.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordingManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A copy-on-write list and a latch are used because onSoundLevelChange can run on the
     * recording thread while the test thread waits and then reads.
     */
    private final List<Integer> levels = new CopyOnWriteArrayList<>();
    /**
     * Opens after three level reports, so recording is stopped only once several buffers have been
     * read.
     */
    private final CountDownLatch threeLevels = new CountDownLatch(3);
    private int errors;

    private final AudioRecordingManager.OnAudioRecorderStateChangedListener listener =
            new AudioRecordingManager.OnAudioRecorderStateChangedListener() {
                @Override
                public void onAudioRecordingError() {
                    errors++;
                }

                @Override
                public void onSoundLevelChange(int soundLevel) {
                    levels.add(soundLevel);
                    threeLevels.countDown();
                }
            };

    @After
    public void clearSource() {
        // The shadow's source is static, so it is cleared here to keep the square wave out of
        // other tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsMicrophoneSamplesIntoWavAndReportsPeakLevel() throws Exception {
        // The microphone gives a square wave of +-12000, paced like a real device.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Alternates +12000 and -12000 through the whole requested range, so the largest
                // absolute sample in every buffer is 12000.
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (i % 2 == 0 ? 12000 : -12000);
                }
                try {
                    // A 5 ms pause on each read keeps the recording loop from spinning and sets
                    // how fast buffers arrive.
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        File wav = new File(tmp.getRoot(), "audio_task_1.wav");
        // The sample rate is passed as the text "16000", and the header checks below read it back
        // as 16000.
        AudioRecordingManager manager = new AudioRecordingManager(listener, "16000");

        manager.startRecording(wav.getPath());
        // Waits up to five seconds for three level callbacks; a false result means recording never
        // reported any levels.
        assertTrue(threeLevels.await(5, TimeUnit.SECONDS));
        manager.stopRecording();

        // The first reported level is the buffer's peak amplitude, 12000.
        assertEquals(12000, (int) levels.get(0));
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // In the 44-byte header, offset 40 holds the size in bytes of the data chunk.
        int dataLength = b.getInt(40);
        assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
        assertEquals("WAVEfmt ", new String(b.array(), 8, 8, "US-ASCII"));
        // The RIFF size counts everything after its own 8 bytes: 44 - 8 = 36 header bytes, plus
        // the data.
        assertEquals(36 + dataLength, b.getInt(4));
        assertEquals(1, b.getShort(20));      // PCM
        assertEquals(1, b.getShort(22));      // mono
        assertEquals(16000, b.getInt(24));
        // Byte rate = 16000 samples/s × 1 channel × 2 bytes = 32000.
        assertEquals(32000, b.getInt(28));    // byte rate
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(b.array(), 36, 4, "US-ASCII"));
        assertEquals(wav.length(), 44 + dataLength);
        // Expects at least 1600 two-byte samples for each of the three buffers that produced a
        // level: 3 × 1600 × 2 = 9600 bytes.
        assertTrue(dataLength >= 3 * 1600 * 2);
        // The first two samples come right after the header, little-endian, in the order the
        // source wrote them.
        assertEquals(12000, b.getShort(44));
        assertEquals(-12000, b.getShort(46));
        assertEquals(0, errors);
    }

    @Test
    public void fileThatCannotBeWrittenReportsError() {
        // The sample rate is null here; this case tests only the path that cannot be written.
        AudioRecordingManager manager = new AudioRecordingManager(listener, null);

        manager.startRecording(new File(tmp.getRoot(), "missing/dir/a.wav").getPath());
        // Runs pending main-looper work, so an error posted there is counted before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, errors);
        assertTrue(levels.isEmpty());
    }
}
