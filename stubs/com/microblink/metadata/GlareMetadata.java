/* Stand-in for the scanning SDK's GlareMetadata (the SDK is not served). */
package com.microblink.metadata;

/**
 * Whether glare was detected on the document.
 */
public class GlareMetadata extends Metadata {

    private final boolean glareDetected;

    public GlareMetadata(boolean glareDetected) {
        this.glareDetected = glareDetected;
    }

    public boolean isGlareDetected() {
        return glareDetected;
    }
}
