package com.qualevik.dmds.managers;

import com.qualevik.dmds.models.DMDSDocumentDetectionMetadata;
import com.qualevik.dmds.models.DMDSMrzDetectionMetadata;
import com.qualevik.dmds.models.DMDSOrientation;
import com.qualevik.dmds.models.DMDSResult;
import com.qualevik.dmds.utils.DMDSError;

/**
 * Receives everything a caller's own overlay needs to draw a scan: detections, messages,
 * orientation changes and the outcome.
 */
public interface DMDSCustomScanListener {

    /**
     * @param result the scanned document, with the face when one was found
     */
    void documentScanned(DMDSResult result);

    /**
     * @param error why scanning could not go on
     */
    void documentScanFailed(DMDSError error);

    /**
     * @param error why no document was scanned in time
     */
    void detectionTimeOut(DMDSError error);

    /**
     * @param metadata where the document outline was found
     */
    void documentDetected(DMDSDocumentDetectionMetadata metadata);

    /**
     * @param metadata where the machine readable zone was found
     */
    void mrzDetected(DMDSMrzDetectionMetadata metadata);

    /**
     * @param message text to show the user
     */
    void notificationMessage(String message);

    /**
     * @param orientation the orientation the view now has
     */
    void orientationChange(DMDSOrientation orientation);

    /**
     * @param from the current orientation
     * @param to the orientation the view is about to take
     */
    void orientationAboutToChange(DMDSOrientation from, DMDSOrientation to);

    /**
     * No document was recognised in time, so scanning goes on with edge detection.
     */
    void fallingBackToEdgeDetection();
}
