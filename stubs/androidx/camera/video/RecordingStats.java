// Stand-in for androidx.camera.video.RecordingStats (CameraX, not served for this build): how long
// a recording of the stand-in camera has run.
package androidx.camera.video;

public final class RecordingStats {
    private final long mRecordedDurationNanos;

    RecordingStats(long recordedDurationNanos) {
        mRecordedDurationNanos = recordedDurationNanos;
    }

    public long getRecordedDurationNanos() {
        return mRecordedDurationNanos;
    }
}
