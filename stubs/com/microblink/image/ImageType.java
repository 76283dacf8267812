/* Stand-in for the scanning SDK's image kind (the SDK is not served). */
package com.microblink.image;

/**
 * Kind of image a scan hands out.
 */
public enum ImageType {
    /** Document cut out of the frame and straightened. */
    DEWARPED,
    /** Whole camera frame on which the scan succeeded. */
    SUCCESSFUL_SCAN
}
