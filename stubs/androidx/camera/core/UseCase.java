// Stand-in for androidx.camera.core.UseCase (CameraX, not served for this build): base of Preview,
// ImageAnalysis, ImageCapture and VideoCapture. The stand-in camera sets mCamera while the use
// case is bound and hands it each frame through onFrame.
package androidx.camera.core;

public abstract class UseCase {
    StandInCamera mCamera;

    /**
     * Called on the main thread with each camera frame while the use case is bound and its
     * lifecycle is started.
     */
    protected void onFrame(StandInCamera camera) {
    }
}
