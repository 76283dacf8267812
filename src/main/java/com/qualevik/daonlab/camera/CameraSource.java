package com.qualevik.daonlab.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.util.List;

/**
 * Manages the android.hardware.Camera of the picture and video capture screens, in the manner of
 * the gms vision camera source: opens the camera of the requested facing, picks the supported
 * preview and video sizes closest to the requested ones (video sizes not below the requested
 * minimum when the camera has such), a picture size of the preview's aspect ratio, the frame rate
 * range, the focus and flash modes when supported, and turns the picture to the display rotation.
 * Preview frames are not processed here: callers hook them on getCamera().
 */
public class CameraSource {
    private static final String TAG = "CameraSource";
    private static final float ASPECT_RATIO_TOLERANCE = 0.01f;

    private Context mContext;
    /**
     * Guards mCamera for start, stop, preview, picture and flash calls; getCamera reads it without
     * the lock.
     */
    private final Object mCameraLock = new Object();
    private Camera mCamera;
    /**
     * -1 until a camera has been opened; stop does not reset it.
     */
    private int mCameraId = -1;
    private int mFacing = CameraInfo.CAMERA_FACING_BACK;
    /**
     * Rotation of the picture relative to the sensor, in quarter turns.
     */
    private int mRotation;
    private Size mPreviewSize;
    private Size mVideoSize;

    /**
     * Defaults for what the builder does not set; sizes are in pixels.
     */
    private float mRequestedFps = 30.0f;
    private int mRequestedPreviewWidth = 1024;
    private int mRequestedPreviewHeight = 768;
    private int mRequestedVideoWidth = 1280;
    private int mRequestedVideoHeight = 720;
    /**
     * 0 means no minimum.
     */
    private int mMinVideoWidth = 0;
    private int mMinVideoHeight = 0;
    private String mFocusMode = null;
    private String mFlashMode = null;
    private String mCaptureType = "picture";

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public static class Builder {
        /**
         * Each builder fills one instance, and build returns that same instance every time.
         */
        private final CameraSource mCameraSource = new CameraSource();

        public Builder(Context context) {
            // The context supplies the window manager for the display rotation.
            mCameraSource.mContext = context;
        }

        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedPreviewWidth = width;
            mCameraSource.mRequestedPreviewHeight = height;
            return this;
        }

        public Builder setRequestedVideoSize(int width, int height, int minWidth, int minHeight) {
            mCameraSource.mRequestedVideoWidth = width;
            mCameraSource.mRequestedVideoHeight = height;
            mCameraSource.mMinVideoWidth = minWidth;
            mCameraSource.mMinVideoHeight = minHeight;
            return this;
        }

        /**
         * @param facing CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
         */
        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setFlashMode(String mode) {
            mCameraSource.mFlashMode = mode;
            return this;
        }

        public Builder setFocusMode(String mode) {
            mCameraSource.mFocusMode = mode;
            return this;
        }

        /**
         * "video" sets the camera's recording hint; anything else is taken as pictures.
         */
        public Builder setCaptureType(String captureType) {
            mCameraSource.mCaptureType = captureType;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    /**
     * Opens the camera if it is not open yet and, given a surface holder, shows the preview on it.
     * Without a holder the camera is only opened, so its sizes are known before the surface exists.
     */
    public void start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (mCameraLock) {
            // A second start keeps the open camera. The requested settings are applied only when
            // createCamera opens it.
            if (mCamera == null) {
                // createCamera throws RuntimeException when no camera has the facing or no preview
                // size is found; mCamera then stays null.
                mCamera = createCamera();
            }
            if (surfaceHolder != null) {
                // The preview display must be set before startPreview.
                mCamera.setPreviewDisplay(surfaceHolder);
                mCamera.startPreview();
            }
        }
    }

    /**
     * Closes the camera; start opens it again.
     */
    public void stop() {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                // The preview stops, the callback is dropped and the display detached before
                // release. After release the object cannot be used.
                mCamera.stopPreview();
                // Stops frames to a callback hooked through getCamera.
                mCamera.setPreviewCallback(null);
                try {
                    mCamera.setPreviewDisplay(null);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to clear camera preview: " + e);
                }
                mCamera.release();
                mCamera = null;
            }
        }
    }

    public void release() {
        stop();
    }

    public void startCameraPreview() {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                mCamera.startPreview();
            }
        }
    }

    public void stopCameraPreview() {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }
    }

    /**
     * Takes a JPEG picture; does nothing while the camera is closed. The preview stays as the
     * camera leaves it (stopped on most devices) until startCameraPreview.
     */
    public void takePicture(ShutterCallback shutter, PictureCallback jpeg) {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                // The raw callback is null, so the caller receives only the JPEG bytes; jpeg is
                // called without a null check.
                mCamera.takePicture(shutter == null ? null : shutter::onShutter, null,
                        (data, camera) -> jpeg.onPictureTaken(data));
            }
        }
    }

    /**
     * Read without the lock; null while closed. A reference kept across stop points to a released
     * camera.
     */
    public Camera getCamera() {
        return mCamera;
    }

    public int getOpenCameraId() {
        return mCameraId;
    }

    public int getRotation() {
        return mRotation;
    }

    /**
     * Null until the camera has been opened.
     */
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public Size getVideoSize() {
        return mVideoSize;
    }

    /**
     * The camera's flash mode, null when it has no flash.
     */
    public String getFlashMode() {
        return mFlashMode;
    }

    /**
     * Returns false, changing nothing, when the camera is closed or mode is null or unsupported.
     */
    public boolean setFlashMode(String mode) {
        synchronized (mCameraLock) {
            if (mCamera != null && mode != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                List<String> supported = parameters.getSupportedFlashModes();
                if (supported != null && supported.contains(mode)) {
                    parameters.setFlashMode(mode);
                    mCamera.setParameters(parameters);
                    // mFlashMode is also the mode applied again when start next opens the camera.
                    mFlashMode = mode;
                    return true;
                }
            }
            return false;
        }
    }

    private Camera createCamera() {
        int requestedCameraId = getIdForRequestedCamera(mFacing);
        if (requestedCameraId == -1) {
            throw new RuntimeException("Could not find requested camera.");
        }
        Camera camera = Camera.open(requestedCameraId);
        Camera.Parameters parameters = camera.getParameters();

        // The preview has no minimum size.
        Camera.Size preview = selectClosestSize(parameters.getSupportedPreviewSizes(),
                mRequestedPreviewWidth, mRequestedPreviewHeight, 0, 0);
        if (preview == null) {
            throw new RuntimeException("Could not find suitable preview size.");
        }
        mPreviewSize = new Size(preview.width, preview.height);
        parameters.setPreviewSize(preview.width, preview.height);
        // Example: a 1024 by 768 preview has ratio 1.333. 4000 by 3000 matches it within 0.01, and
        // 1920 by 1080, at 1.778, does not.
        Camera.Size picture = selectPictureSize(parameters.getSupportedPictureSizes(), preview);
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
        }
        // without own video sizes the camera records in its preview sizes
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        Camera.Size video = selectClosestSize(videoSizes != null ? videoSizes : parameters.getSupportedPreviewSizes(),
                mRequestedVideoWidth, mRequestedVideoHeight, mMinVideoWidth, mMinVideoHeight);
        mVideoSize = new Size(video.width, video.height);

        int[] previewFpsRange = selectPreviewFpsRange(parameters, mRequestedFps);
        if (previewFpsRange != null) {
            parameters.setPreviewFpsRange(previewFpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    previewFpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        // True only for the exact string "video".
        parameters.setRecordingHint("video".equals(mCaptureType));
        // The rotation goes into parameters, so this must come before setParameters.
        setRotation(camera, parameters, requestedCameraId);

        if (mFocusMode != null) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(mFocusMode)) {
                parameters.setFocusMode(mFocusMode);
            } else {
                Log.i(TAG, "Camera focus mode: " + mFocusMode + " is not supported on this device.");
            }
        }

        if (mFlashMode != null) {
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(mFlashMode)) {
                parameters.setFlashMode(mFlashMode);
            } else {
                Log.i(TAG, "Camera flash mode: " + mFlashMode + " is not supported on this device.");
            }
        }
        // Read back, so it is the mode the parameters hold. It is null when the camera reports no
        // flash mode.
        mFlashMode = parameters.getFlashMode();

        // All changes go in one call; it throws RuntimeException if the camera rejects any of
        // them.
        camera.setParameters(parameters);
        // The id is set only after the parameters were accepted.
        mCameraId = requestedCameraId;
        return camera;
    }

    private static int getIdForRequestedCamera(int facing) {
        CameraInfo cameraInfo = new CameraInfo();
        // The first camera with the facing wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The size with the least summed width and height difference from the requested one; sizes
     * below the minimum are taken only when no size reaches it.
     */
    private static Camera.Size selectClosestSize(List<Camera.Size> sizes, int width, int height, int minWidth, int minHeight) {
        Camera.Size closest = null;
        boolean closestReachesMin = false;
        int closestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            boolean reachesMin = size.width >= minWidth && size.height >= minHeight;
            int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
            // A size reaching the minimum always beats one that does not; among equals the smaller
            // difference wins, and ties keep the earlier size. Example: requested 1280 by 720 with
            // that minimum picks 1920 by 1080, difference 1000, over 1024 by 768, difference 304,
            // because 1024 by 768 is below the minimum.
            if (closest == null || (reachesMin && !closestReachesMin)
                    || (reachesMin == closestReachesMin && diff < closestDiff)) {
                closest = size;
                closestReachesMin = reachesMin;
                closestDiff = diff;
            }
        }
        return closest;
    }

    /**
     * The first picture size with the preview's aspect ratio, so the picture shows what the
     * preview shows; null keeps the camera's default.
     */
    private static Camera.Size selectPictureSize(List<Camera.Size> pictureSizes, Camera.Size preview) {
        float previewAspectRatio = (float) preview.width / (float) preview.height;
        for (Camera.Size size : pictureSizes) {
            float pictureAspectRatio = (float) size.width / (float) size.height;
            if (Math.abs(previewAspectRatio - pictureAspectRatio) < ASPECT_RATIO_TOLERANCE) {
                return size;
            }
        }
        return null;
    }

    /**
     * The supported range closest to the requested frame rate, compared at both ends.
     */
    private static int[] selectPreviewFpsRange(Camera.Parameters parameters, float desiredPreviewFps) {
        // Ranges are in frames per second times 1000, so 30 fps is 30000.
        int desiredPreviewFpsScaled = (int) (desiredPreviewFps * 1000.0f);
        int[] selectedFpsRange = null;
        int minDiff = Integer.MAX_VALUE;
        List<int[]> previewFpsRangeList = parameters.getSupportedPreviewFpsRange();
        if (previewFpsRangeList == null) {
            return null;
        }
        for (int[] range : previewFpsRangeList) {
            int deltaMin = desiredPreviewFpsScaled - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int deltaMax = desiredPreviewFpsScaled - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            // Example: for 30000, the range 15000 to 30000 scores 15000 and 30000 to 30000 scores
            // 0. Ties keep the earlier range.
            int diff = Math.abs(deltaMin) + Math.abs(deltaMax);
            if (diff < minDiff) {
                selectedFpsRange = range;
                minDiff = diff;
            }
        }
        return selectedFpsRange;
    }

    /**
     * Turns the display and the picture to the screen rotation and keeps the angle, in quarter
     * turns, for getRotation.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int angle;
        int displayAngle;
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Example: orientation 270 with display rotation 0 gives angle 270 and display angle
            // 90.
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360; // the front camera is mirrored
        } else {
            // Example: orientation 90 with display rotation 0 gives angle 90, also the display
            // angle, and getRotation 1.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }

        // 0 to 3 quarter turns.
        mRotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        // Sets the rotation recorded for pictures taken afterwards.
        parameters.setRotation(angle);
    }
}
