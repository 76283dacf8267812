// Stand-in for androidx.camera.video.Recording (CameraX, not served for this build): a running
// recording of the stand-in camera. It writes each frame the bound camera delivers to the file as
// JPEG (a motion-JPEG stream, whatever the file's extension), reports Start when it begins and
// Finalize on stop (ERROR_NO_VALID_DATA when no frame was written).
package androidx.camera.video;

import android.os.SystemClock;
import android.util.Log;

import androidx.camera.core.StandInCamera;
import androidx.core.util.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class Recording {
    private static final String TAG = "Recording";

    private final Recorder mRecorder;
    private final Executor mExecutor;
    private final Consumer<VideoRecordEvent> mListener;
    private final long mStartNanos = SystemClock.elapsedRealtimeNanos();
    private OutputStream mOutput;
    private int mFrames = 0;
    private int mError = VideoRecordEvent.Finalize.ERROR_NONE;

    Recording(Recorder recorder, File file, Executor executor, Consumer<VideoRecordEvent> listener) {
        mRecorder = recorder;
        mExecutor = executor;
        mListener = listener;
        try {
            mOutput = new FileOutputStream(file);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write " + file, e);
            mError = VideoRecordEvent.Finalize.ERROR_INVALID_OUTPUT_OPTIONS;
            finish();
            return;
        }
        // CameraX throws IllegalStateException when a Recorder already has an active recording.
        // This stub makes no such check: the new recording just takes over, and the old one gets
        // no more frames.
        recorder.mActiveRecording = this;
        RecordingStats stats = new RecordingStats(0);
        mExecutor.execute(() -> mListener.accept(new VideoRecordEvent.Start(stats)));
    }

    void writeFrame(StandInCamera camera) {
        try {
            mOutput.write(camera.jpeg());
            mFrames++;
        } catch (IOException e) {
            Log.e(TAG, "Recording failed", e);
            mError = VideoRecordEvent.Finalize.ERROR_UNKNOWN;
            stop();
        }
    }

    public void stop() {
        if (mOutput == null) {
            return;
        }
        try {
            mOutput.close();
        } catch (IOException e) {
            mError = VideoRecordEvent.Finalize.ERROR_UNKNOWN;
        }
        mOutput = null;
        if (mError == VideoRecordEvent.Finalize.ERROR_NONE && mFrames == 0) {
            mError = VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA;
        }
        finish();
    }

    private void finish() {
        if (mRecorder.mActiveRecording == this) {
            mRecorder.mActiveRecording = null;
        }
        RecordingStats stats = new RecordingStats(SystemClock.elapsedRealtimeNanos() - mStartNanos);
        VideoRecordEvent.Finalize finalize = new VideoRecordEvent.Finalize(stats, mError);
        mExecutor.execute(() -> mListener.accept(finalize));
    }
}
