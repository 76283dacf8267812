package com.qualevik.dmds.managers;

import com.qualevik.dmds.models.DMDSFace;

/**
 * Receives the best face found on a document image.
 */
public interface DMDSFaceImageResultListener {

    /**
     * @param face the best scored face crop, or null when there was nothing to analyse
     */
    void faceImageResults(DMDSFace face);
}
