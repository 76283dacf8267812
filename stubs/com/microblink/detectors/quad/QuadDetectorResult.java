/* Stand-in for the scanning SDK's quadrilateral detection result (the SDK is not served). */
package com.microblink.detectors.quad;

import com.microblink.detectors.DetectorResult;
import com.microblink.view.recognition.DetectionStatus;

/**
 * A quadrilateral (such as a document outline) found in a frame.
 */
public class QuadDetectorResult extends DetectorResult {

    public QuadDetectorResult(DetectionStatus detectionStatus) {
        super(detectionStatus);
    }
}
