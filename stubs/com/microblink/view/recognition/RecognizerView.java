/*
 * Stand-in for the scanning SDK's RecognizerView (the SDK is not served). There is no camera and
 * no recognizer: the view lays out its child views, keeps the scanning and torch state, and
 * forwards to the listeners set on it. The licence check refuses every key, so resume() reports
 * the licence error to the CameraEventsListener and no scan ever produces results.
 */
package com.microblink.view.recognition;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.geometry.Rectangle;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.FeatureNotSupportedException;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.CameraSurface;
import com.microblink.view.NotSupportedReason;
import com.microblink.view.OnActivityFlipListener;
import com.microblink.view.OnSizeChangedListener;
import com.microblink.view.OrientationAllowedListener;

/**
 * Camera view that runs the recognizers on its frames.
 */
public class RecognizerView extends FrameLayout {

    private CameraEventsListener cameraEventsListener;
    private OnSizeChangedListener onSizeChangedListener;
    private OrientationAllowedListener orientationAllowedListener;
    private Orientation currentOrientation;
    private boolean cameraStarted;
    private boolean scanningPaused;

    public RecognizerView(Context context) {
        super(context);
    }

    public RecognizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @throws InvalidLicenceKeyException always: the stand-in accepts no key
     */
    public void setLicenseKey(String licenseKey) throws InvalidLicenceKeyException {
        throw new InvalidLicenceKeyException("Licence key refused");
    }

    /**
     * @throws InvalidLicenceKeyException always: the stand-in accepts no key
     */
    public void setLicenseKey(String licenseKey, String licensee) throws InvalidLicenceKeyException {
        throw new InvalidLicenceKeyException("Licence key refused for " + licensee);
    }

    /** No recognizer runs: the settings are not used. */
    public void setRecognitionSettings(RecognitionSettings recognitionSettings) {
    }

    /** No recognizer runs: the settings are not used. */
    public void reconfigureRecognizers(RecognitionSettings recognitionSettings) {
    }

    /**
     * No recognition runs, so the listener is never called.
     */
    public void setScanResultListener(ScanResultListener listener) {
    }

    /**
     * No frames arrive, so no metadata is produced.
     */
    public void setMetadataListener(MetadataListener listener, MetadataSettings settings) {
    }

    public void setCameraEventsListener(CameraEventsListener listener) {
        cameraEventsListener = listener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        onSizeChangedListener = listener;
    }

    /**
     * No orientation sensor is read, so the device is never seen to flip.
     */
    public void setOnActivityFlipListener(OnActivityFlipListener listener) {
    }

    public void setOrientationAllowedListener(OrientationAllowedListener listener) {
        orientationAllowedListener = listener;
    }

    /** No camera: nothing to configure. */
    public void setCameraType(CameraType cameraType) {
    }

    /** No camera: nothing to configure. */
    public void setVideoResolutionPreset(VideoResolutionPreset preset) {
    }

    /** No camera: nothing to configure. */
    public void setForceUseLegacyCamera(boolean forceLegacyCamera) {
    }

    /** No camera: nothing to configure. */
    public void setRequestedSurfaceViewForCameraDisplay(CameraSurface surface) {
    }

    /** No camera: nothing to configure. */
    public void setOptimizeCameraForNearScan(boolean optimize) {
    }

    /** No camera: nothing to configure. */
    public void setAspectMode(CameraAspectMode aspectMode) {
    }

    /** No camera: nothing to configure. */
    public void setPinchToZoomAllowed(boolean allowed) {
    }

    /** No camera: nothing to focus or meter. */
    public void setMeteringAreas(RectF[] areas, boolean rotateWithDevice) {
    }

    /** No camera: nothing to focus. */
    public void focusCamera() {
    }

    /** No recognizer: no region to restrict it to. */
    public void setScanningRegion(Rectangle region, boolean rotateWithDevice) {
    }

    /**
     * @param orientation orientation to start in; null follows the screen
     */
    public void setInitialOrientation(Orientation orientation) {
        currentOrientation = orientation;
    }

    public Orientation getCurrentOrientation() {
        return currentOrientation != null ? currentOrientation : toOrientation(getResources().getConfiguration());
    }

    /**
     * @return the host's Configuration orientation (portrait or landscape)
     */
    public int getHostScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Follows the new screen orientation when the OrientationAllowedListener (if any) allows it.
     */
    public void changeConfiguration(Configuration newConfig) {
        Orientation orientation = toOrientation(newConfig);
        if (orientationAllowedListener == null || orientationAllowedListener.isOrientationAllowed(orientation)) {
            currentOrientation = orientation;
        }
    }

    /**
     * Adds a view over the camera preview.
     *
     * @param rotatable whether the view turns with the device (all views here follow the layout)
     */
    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }

    public void create() {
    }

    /**
     * Opens the camera.
     */
    public void start() {
        cameraStarted = true;
    }

    /**
     * Would start recognition; the licence check refused every key, so the error is reported
     * instead.
     */
    public void resume() {
        if (cameraEventsListener != null) {
            cameraEventsListener.onError(new FeatureNotSupportedException(NotSupportedReason.INVALID_LICENSE_KEY));
        }
    }

    public void pause() {
    }

    /**
     * Closes the camera.
     */
    public void stop() {
        cameraStarted = false;
    }

    public void destroy() {
        removeAllViews();
    }

    public void pauseScanning() {
        scanningPaused = true;
    }

    /**
     * @param resetState whether recognizers drop what they gathered so far (nothing, here)
     */
    public void resumeScanning(boolean resetState) {
        scanningPaused = false;
    }

    public boolean isScanningPaused() {
        return scanningPaused;
    }

    /**
     * The torch is a switch that works while the camera is started.
     */
    public boolean isCameraTorchSupported() {
        return cameraStarted;
    }

    /**
     * Switches the torch; the callback learns whether it worked (only while the camera is
     * started).
     */
    public void setTorchState(boolean on, SuccessCallback callback) {
        // The stub ignores on: it switches nothing, and the callback gets true whenever the camera
        // is started, whether on or off was asked. The SDK's view turns the torch on or off as
        // asked.
        callback.onOperationDone(cameraStarted);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h);
        }
    }

    private static Orientation toOrientation(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.ORIENTATION_LANDSCAPE_RIGHT : Orientation.ORIENTATION_PORTRAIT;
    }
}
