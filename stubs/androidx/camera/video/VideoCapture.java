// Stand-in for androidx.camera.video.VideoCapture (CameraX, not served for this build): the video
// use case; it passes the stand-in camera's frames to its Recorder.
package androidx.camera.video;

import androidx.camera.core.StandInCamera;
import androidx.camera.core.UseCase;

public final class VideoCapture<T> extends UseCase {
    private final T mOutput;

    private VideoCapture(T output) {
        mOutput = output;
    }

    public static <T> VideoCapture<T> withOutput(T output) {
        return new VideoCapture<>(output);
    }

    public T getOutput() {
        return mOutput;
    }

    @Override
    protected void onFrame(StandInCamera camera) {
        if (mOutput instanceof Recorder) {
            ((Recorder) mOutput).onFrame(camera);
        }
    }
}
