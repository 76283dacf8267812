// Stand-in for androidx.camera.video.VideoRecordEvent (CameraX, not served for this build): the
// Start and Finalize events of a recording of the stand-in camera.
package androidx.camera.video;

/**
 * Only Start and Finalize exist here, without getError, unlike CameraX, which also has Status,
 * Pause and Resume events.
 */
public abstract class VideoRecordEvent {
    private final RecordingStats mRecordingStats;

    VideoRecordEvent(RecordingStats recordingStats) {
        mRecordingStats = recordingStats;
    }

    public RecordingStats getRecordingStats() {
        return mRecordingStats;
    }

    public static final class Start extends VideoRecordEvent {
        Start(RecordingStats recordingStats) {
            super(recordingStats);
        }
    }

    public static final class Finalize extends VideoRecordEvent {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_UNKNOWN = 1;
        public static final int ERROR_INVALID_OUTPUT_OPTIONS = 5;
        public static final int ERROR_NO_VALID_DATA = 8;

        private final int mError;

        Finalize(RecordingStats recordingStats, int error) {
            super(recordingStats);
            mError = error;
        }

        public boolean hasError() {
            return mError != ERROR_NONE;
        }
    }
}
