/* Stand-in for the scanning SDK's scan outcome (the SDK is not served). */
package com.microblink.view.recognition;

/**
 * Outcome of a scan; stored by ordinal, so the order matters.
 */
public enum RecognitionType {
    SUCCESSFUL,
    PARTIAL,
    UNSUCCESSFUL
}
