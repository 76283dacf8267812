/* Stand-in for the scanning SDK's points detection result (the SDK is not served). */
package com.microblink.detectors.points;

import com.microblink.detectors.DetectorResult;
import com.microblink.view.recognition.DetectionStatus;

/**
 * A set of points found in a frame.
 */
public class PointsDetectorResult extends DetectorResult {

    public PointsDetectorResult(DetectionStatus detectionStatus) {
        super(detectionStatus);
    }
}
