// Stand-in for androidx.camera.core.ImageAnalysis (CameraX, not served for this build): hands the
// stand-in camera's frames (YUV_420_888) to the analyzer, keeping only the latest: a frame is
// dropped while the analyzer has not closed the previous image.
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor mExecutor;
    private Analyzer mAnalyzer;
    private volatile boolean mImageOpen = false;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        mExecutor = executor;
        mAnalyzer = analyzer;
    }

    @Override
    protected void onFrame(StandInCamera camera) {
        Analyzer analyzer = mAnalyzer;
        // Frames are dropped while an image is open; CameraX keeps the newest for later.
        if (analyzer == null || mImageOpen) {
            return;
        }
        mImageOpen = true;
        ImageProxy image = camera.newYuvImage(() -> mImageOpen = false);
        mExecutor.execute(() -> analyzer.analyze(image));
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
