/* Stand-in for the scanning SDK's reasons why scanning is not available (the SDK is not served). */
package com.microblink.view;

/**
 * Why scanning cannot run.
 */
public enum NotSupportedReason {
    BLACKLISTED_DEVICE,
    INVALID_LICENSE_KEY,
    NO_AUTOFOCUS_CAMERA,
    NO_CAMERA,
    UNSUPPORTED_ANDROID_VERSION,
    UNSUPPORTED_PROCESSOR_ARCHITECTURE,
    CUSTOM_UI_FORBIDDEN
}
