/* Stand-in for the scanning SDK's DetectionMetadata (the SDK is not served). */
package com.microblink.metadata;

import com.microblink.detectors.DetectorResult;

/**
 * Where the detector found the document (null result: nothing found).
 */
public class DetectionMetadata extends Metadata {

    private final DetectorResult detectionResult;

    public DetectionMetadata(DetectorResult detectionResult) {
        this.detectionResult = detectionResult;
    }

    public DetectorResult getDetectionResult() {
        return detectionResult;
    }
}
