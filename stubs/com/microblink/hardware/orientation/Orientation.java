/* Stand-in for the scanning SDK's device orientation type (the SDK is not served). */
package com.microblink.hardware.orientation;

/**
 * Orientation of the device or of a scanned frame.
 */
public enum Orientation {
    ORIENTATION_PORTRAIT,
    ORIENTATION_PORTRAIT_UPSIDE,
    ORIENTATION_LANDSCAPE_RIGHT,
    ORIENTATION_LANDSCAPE_LEFT,
    ORIENTATION_UNKNOWN
}
