/* Stand-in for the scanning SDK's document detection result (the SDK is not served). */
package com.microblink.detectors.document;

import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.geometry.Quadrilateral;
import com.microblink.view.recognition.DetectionStatus;

/**
 * A document outline found by edge detection.
 */
public class DocumentDetectorResult extends QuadDetectorResult {

    public DocumentDetectorResult(DetectionStatus detectionStatus) {
        super(detectionStatus);
    }

    public DocumentDetectorResult(DetectionStatus detectionStatus, Quadrilateral detectionLocation, int frameWidth, int frameHeight) {
        super(detectionStatus, detectionLocation, frameWidth, frameHeight);
    }
}
