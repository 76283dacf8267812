// Stand-in for androidx.camera.core.Preview (CameraX, not served for this build): the preview use
// case. The stand-in camera draws no preview, so the surface provider is only kept.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Stand-in for Preview.SurfaceProvider: PreviewView hands one out, nothing is drawn on it. */
    public interface SurfaceProvider {
    }

    private SurfaceProvider mSurfaceProvider;

    private Preview() {
    }

    /**
     * The provider is only stored; CameraX draws the preview through it.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        mSurfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
