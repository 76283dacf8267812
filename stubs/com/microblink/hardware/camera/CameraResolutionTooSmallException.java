/* Stand-in for the scanning SDK's camera error CameraResolutionTooSmallException (the SDK is not served). */
package com.microblink.hardware.camera;

/**
 * The camera's resolution is too low for scanning.
 */
public class CameraResolutionTooSmallException extends RuntimeException {
}
