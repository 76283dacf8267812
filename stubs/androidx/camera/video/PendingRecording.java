// Stand-in for androidx.camera.video.PendingRecording (CameraX, not served for this build): a
// recording of the stand-in camera that is set up but not started.
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class PendingRecording {
    private final Recorder mRecorder;
    private final FileOutputOptions mOutputOptions;

    PendingRecording(Recorder recorder, FileOutputOptions outputOptions) {
        mRecorder = recorder;
        mOutputOptions = outputOptions;
    }

    /**
     * No check for an active recording, unlike CameraX, which throws.
     */
    public Recording start(Executor listenerExecutor, Consumer<VideoRecordEvent> listener) {
        return new Recording(mRecorder, mOutputOptions.getFile(), listenerExecutor, listener);
    }
}
