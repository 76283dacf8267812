// Stand-in for androidx.camera.video.Recorder (CameraX, not served for this build): records the
// stand-in camera's frames into a file (see Recording).
package androidx.camera.video;

import android.content.Context;

import androidx.camera.core.StandInCamera;

public final class Recorder {
    Recording mActiveRecording;

    private Recorder() {
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions outputOptions) {
        return new PendingRecording(this, outputOptions);
    }

    void onFrame(StandInCamera camera) {
        if (mActiveRecording != null) {
            mActiveRecording.writeFrame(camera);
        }
    }

    public static final class Builder {
        public Recorder build() {
            return new Recorder();
        }
    }
}
