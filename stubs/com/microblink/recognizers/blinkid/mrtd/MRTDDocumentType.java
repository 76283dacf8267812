/* Stand-in for the scanning SDK's travel document kinds (the SDK is not served). */
package com.microblink.recognizers.blinkid.mrtd;

/**
 * Kind of machine readable travel document; results store it by ordinal, so the order matters.
 */
public enum MRTDDocumentType {
    PASSPORT,
    IDENTITY_CARD,
    VISA,
    RESIDENCE_PERMIT
}
