/*
 * startRecording sets up AudioRecord and the output file on the calling thread, then a background
 * thread runs writePcm. writePcm reads buffers until mIsRecording turns false, appends them as
 * little-endian bytes and reports each buffer's peak. The header is first written with a zero
 * length and rewritten with the real length when the loop ends. releaseMediaRecorder, which also
 * runs behind stopRecording and at the start of each startRecording, clears the flag, stops
 * AudioRecord, joins the thread so the header is final, then releases the recorder. Setup errors
 * are reported on the caller's thread, while errors in the background thread are posted to the
 * main looper.
 */
package com.qualevik.daonlab.capturing.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16-bit mono PCM from the microphone through AudioRecord into a .wav file, and reports
 * the peak level of each read buffer (0..32767) to the listener while recording.
 */
public class AudioRecordingManager {
    public interface OnAudioRecorderStateChangedListener {
        void onAudioRecordingError();

        void onSoundLevelChange(int soundLevel);
    }

    private static final String TAG = "AudioRecordingManager";
    /**
     * Used when no frequency is given or the given text is not a number.
     */
    private static final int DEFAULT_SAMPLE_RATE = 44100;
    /**
     * Bytes before the first sample; the samples start at offset 44.
     */
    private static final int WAV_HEADER_SIZE = 44;

    private final OnAudioRecorderStateChangedListener mListener;
    private final int mSampleRate;
    /**
     * Used only to report errors from the recording thread on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private AudioRecord mAudioRecord = null;
    private Thread mRecordingThread = null;
    /**
     * Volatile because the caller's thread writes it and the recording thread reads it on every
     * pass of its loop.
     */
    private volatile boolean mIsRecording = false;

    /**
     * audioFrequency is the sample rate in Hz as text (e.g. "16000"); null or text that is not a
     * number gives 44100 Hz.
     */
    public AudioRecordingManager(OnAudioRecorderStateChangedListener listener, String audioFrequency) {
        mListener = listener;
        int sampleRate = DEFAULT_SAMPLE_RATE;
        if (audioFrequency != null) {
            try {
                sampleRate = Integer.parseInt(audioFrequency.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, "Audio frequency not a number: " + audioFrequency);
            }
        }
        mSampleRate = sampleRate;
    }

    /**
     * Starts writing the .wav file; a recorder that cannot be set up or started reports an error
     * and leaves nothing running.
     */
    public void startRecording(final String fileName) {
        releaseMediaRecorder();

        // One read per tenth of a second, so the level is reported about ten times a second.
        final int samplesPerRead = mSampleRate / 10;
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // A zero or negative result means this format cannot be recorded at this rate, so nothing
        // is created.
        if (minBufferSize <= 0) {
            Log.e(TAG, "Sample rate not supported: " + mSampleRate);
            notifyError();
            return;
        }

        final RandomAccessFile wavFile;
        try {
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBufferSize, samplesPerRead * 2 * 2));
            // An uninitialized recorder is turned into an exception so that the catch path
            // releases it.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            wavFile = new RandomAccessFile(fileName, "rw");
            // Truncates an existing file so that no old bytes remain after the new data.
            wavFile.setLength(0);
            // Placeholder header with a zero data length; writePcm overwrites it once the real
            // length is known.
            writeWavHeader(wavFile, 0);
            mAudioRecord.startRecording();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Recorder start failed", e);
            releaseMediaRecorder();
            notifyError();
            return;
        }

        // Set before the thread starts, so the loop's first check passes.
        mIsRecording = true;
        // The thread uses its own reference because releaseMediaRecorder nulls the field.
        final AudioRecord audioRecord = mAudioRecord;
        mRecordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writePcm(audioRecord, wavFile, samplesPerRead);
            }
        }, TAG);
        mRecordingThread.start();
    }

    /**
     * Stops the recording and waits until the .wav file is complete.
     */
    public void stopRecording() {
        releaseMediaRecorder();
    }

    /**
     * Ends any recording in progress (its file is completed) and frees the microphone.
     */
    public void releaseMediaRecorder() {
        // Cleared first so the loop exits after its current read.
        mIsRecording = false;
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Recorder was not recording");
            }
        }
        // The join comes before release because the thread may still be reading from the recorder
        // and writing the header.
        if (mRecordingThread != null) {
            try {
                mRecordingThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            mRecordingThread = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    private void writePcm(AudioRecord audioRecord, RandomAccessFile wavFile, int samplesPerRead) {
        short[] samples = new short[samplesPerRead];
        byte[] bytes = new byte[samplesPerRead * 2];
        int dataLength = 0;
        boolean failed = false;
        try {
            while (mIsRecording) {
                int read = audioRecord.read(samples, 0, samples.length);
                // A negative count is an AudioRecord error code; it is handled like any other
                // failure in the catch.
                if (read < 0) {
                    throw new IOException("AudioRecord read error " + read);
                }
                int peak = 0;
                for (int i = 0; i < read; i++) {
                    // Math.abs of -32768 gives 32768 as an int, which is capped to 32767, so the
                    // peak stays in 0..32767.
                    int value = Math.min(Math.abs(samples[i]), Short.MAX_VALUE);
                    peak = Math.max(peak, value);
                    // WAV data is little-endian.
                    bytes[i * 2] = (byte) samples[i];
                    // Example: the sample -2 (0xFFFE) becomes the bytes 0xFE, 0xFF.
                    bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
                }
                wavFile.write(bytes, 0, read * 2);
                dataLength += read * 2;
                // No level is sent for empty reads or after a stop is requested; the call runs on
                // the recording thread, not the main thread.
                if (read > 0 && mIsRecording && mListener != null) {
                    mListener.onSoundLevelChange(peak);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Recording failed", e);
            failed = true;
        } finally {
            // The header is finished on both normal and failed exits, so it always describes the
            // bytes actually written.
            try {
                wavFile.seek(0);
                writeWavHeader(wavFile, dataLength);
                wavFile.close();
            } catch (IOException e) {
                Log.e(TAG, "Closing the wav file failed", e);
                failed = true;
            }
        }
        // The error is reported only after the file has been closed.
        if (failed) {
            mIsRecording = false;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyError();
                }
            });
        }
    }

    /**
     * Canonical 44-byte RIFF header for 16-bit mono PCM holding dataLength bytes of samples.
     */
    private void writeWavHeader(RandomAccessFile file, int dataLength) throws IOException {
        // Two bytes per mono 16-bit sample, so 44100 Hz gives 88200 bytes per second.
        int byteRate = mSampleRate * 2;
        byte[] header = new byte[WAV_HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        // The RIFF size counts everything after this field: the 44-byte header minus 8 bytes, plus
        // the data.
        putInt(header, 4, 36 + dataLength);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        // The fmt chunk is 16 bytes long, and format 1 with 1 channel means uncompressed mono PCM.
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, 1);
        putInt(header, 24, mSampleRate);
        putInt(header, 28, byteRate);
        // Block align 2 and 16 bits per sample match one 16-bit mono sample per frame.
        putShort(header, 32, 2);
        putShort(header, 34, 16);
        putAscii(header, 36, "data");
        putInt(header, 40, dataLength);
        file.write(header);
    }

    private static void putAscii(byte[] buffer, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            buffer[offset + i] = (byte) text.charAt(i);
        }
    }

    /**
     * Little-endian, low half first. Example: 88200 = 0x00015888 becomes 88 58 01 00.
     */
    private static void putInt(byte[] buffer, int offset, int value) {
        putShort(buffer, offset, value);
        putShort(buffer, offset + 2, value >> 16);
    }

    private static void putShort(byte[] buffer, int offset, int value) {
        // Each cast keeps only the low 8 bits of the shifted value.
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
    }

    private void notifyError() {
        if (mListener != null) {
            mListener.onAudioRecordingError();
        }
    }
}
