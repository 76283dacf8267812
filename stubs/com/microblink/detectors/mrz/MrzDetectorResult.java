/* Stand-in for the scanning SDK's machine readable zone detection result (the SDK is not served). */
package com.microblink.detectors.mrz;

import com.microblink.detectors.points.PointsDetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.view.recognition.DetectionStatus;

/**
 * A machine readable zone found in a frame, with the points of its characters.
 */
public class MrzDetectorResult extends QuadDetectorResult {

    private final PointsDetectorResult pointsDetectorResult;

    public MrzDetectorResult(DetectionStatus detectionStatus, PointsDetectorResult pointsDetectorResult) {
        super(detectionStatus);
        this.pointsDetectorResult = pointsDetectorResult;
    }

    public PointsDetectorResult getPointsDetectorResult() {
        return pointsDetectorResult;
    }
}
