// Stand-in for androidx.camera.core.Camera (CameraX, not served for this build): the camera that
// ProcessCameraProvider.bindToLifecycle returns (see StandInCamera).
package androidx.camera.core;

/**
 * Only camera control here; CameraX's Camera also has getCameraInfo.
 */
public interface Camera {
    CameraControl getCameraControl();
}
