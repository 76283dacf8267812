/* Stand-in for the scanning SDK's detection result base type (the SDK is not served). */
package com.microblink.detectors;

import com.microblink.view.recognition.DetectionStatus;

import java.io.Serializable;

/**
 * What a detector found in a frame; serializable so that a result holder can keep it.
 */
public abstract class DetectorResult implements Serializable {

    private final DetectionStatus detectionStatus;

    protected DetectorResult(DetectionStatus detectionStatus) {
        this.detectionStatus = detectionStatus;
    }

    public DetectionStatus getDetectionStatus() {
        return detectionStatus;
    }
}
