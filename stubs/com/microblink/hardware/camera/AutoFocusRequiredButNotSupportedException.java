/* Stand-in for the scanning SDK's camera error AutoFocusRequiredButNotSupportedException (the SDK is not served). */
package com.microblink.hardware.camera;

/**
 * The scan needs autofocus and the camera has none.
 */
public class AutoFocusRequiredButNotSupportedException extends RuntimeException {
}
