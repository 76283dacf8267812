/* Stand-in for the scanning SDK's combined detection result (the SDK is not served). */
package com.microblink.detectors.multi;

import com.microblink.detectors.DetectorResult;
import com.microblink.view.recognition.DetectionStatus;

/**
 * The results of several detectors run on the same frame.
 */
public class MultiDetectorResult extends DetectorResult {

    private final DetectorResult[] detectionResults;

    public MultiDetectorResult(DetectionStatus detectionStatus, DetectorResult[] detectionResults) {
        super(detectionStatus);
        this.detectionResults = detectionResults;
    }

    public DetectorResult[] getDetectionResults() {
        return detectionResults;
    }
}
