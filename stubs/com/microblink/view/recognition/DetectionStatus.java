/* Stand-in for the scanning SDK's detection status (the SDK is not served). */
package com.microblink.view.recognition;

/**
 * How well the document was found in a frame.
 */
public enum DetectionStatus {
    SUCCESS,
    FAIL,
    CAMERA_TOO_HIGH,
    CAMERA_TOO_NEAR,
    CAMERA_AT_ANGLE,
    PARTIAL_OBJECT
}
