package com.qualevik.dmds.models;

/**
 * Where the machine readable zone was detected in the current frame, in view coordinates.
 */
public class DMDSMrzDetectionMetadata {

    /**
     * Held as given; the constructor does not check for null.
     */
    private DMDSQuadrangle quadrangle;

    public DMDSMrzDetectionMetadata(DMDSQuadrangle quadrangle) {
        this.quadrangle = quadrangle;
    }

    public DMDSQuadrangle getQuadrangle() {
        return quadrangle;
    }
}
