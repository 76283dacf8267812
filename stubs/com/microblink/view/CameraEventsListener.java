/* Stand-in for the scanning SDK's camera events listener (the SDK is not served). */
package com.microblink.view;

import android.graphics.Rect;

/**
 * Told about the camera preview, autofocus and errors of a RecognizerView.
 */
public interface CameraEventsListener {
    void onCameraPreviewStarted();

    void onCameraPreviewStopped();

    void onError(Throwable throwable);

    void onCameraPermissionDenied();

    void onAutofocusFailed();

    void onAutofocusStarted(Rect[] areas);

    void onAutofocusStopped(Rect[] areas);
}
