// Stand-in for androidx.camera.core.ImageCapture (CameraX, not served for this build): a photo is
// the stand-in camera's current frame as a JPEG image (see StandInCamera).
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int ERROR_INVALID_CAMERA = 4;

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    private ImageCapture() {
    }

    /**
     * Delivers the photo, or ERROR_INVALID_CAMERA when the use case is not bound, on the executor.
     */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        StandInCamera camera = mCamera;
        if (camera == null) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_INVALID_CAMERA,
                    "Not bound to a valid Camera", null)));
            return;
        }
        // The photo is the current frame, with no capture settings applied, unlike CameraX.
        ImageProxy image = camera.newJpegImage();
        executor.execute(() -> callback.onCaptureSuccess(image));
    }

    public static final class Builder {
        public ImageCapture build() {
            return new ImageCapture();
        }
    }
}
