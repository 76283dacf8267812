package com.qualevik.dmds.models;

/**
 * Where the document was detected in the current frame, in view coordinates.
 */
public class DMDSDocumentDetectionMetadata {

    /**
     * Held as given; the constructor does not check for null.
     */
    private DMDSQuadrangle quadrangle;

    public DMDSDocumentDetectionMetadata(DMDSQuadrangle quadrangle) {
        this.quadrangle = quadrangle;
    }

    public DMDSQuadrangle getQuadrangle() {
        return quadrangle;
    }
}
