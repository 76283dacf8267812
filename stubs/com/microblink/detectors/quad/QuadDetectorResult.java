/* Stand-in for the scanning SDK's quadrilateral detection result (the SDK is not served). */
package com.microblink.detectors.quad;

import com.microblink.detectors.DetectorResult;
import com.microblink.geometry.Quadrilateral;
import com.microblink.view.recognition.DetectionStatus;

/**
 * A quadrilateral (such as a document outline) found in a frame.
 */
public class QuadDetectorResult extends DetectorResult {

    private Quadrilateral detectionLocation;
    private int frameWidth;
    private int frameHeight;

    public QuadDetectorResult(DetectionStatus detectionStatus) {
        super(detectionStatus);
    }

    /**
     * @param detectionLocation the outline, in pixels of the frame
     * @param frameWidth width of the frame the outline was found in
     * @param frameHeight height of that frame
     */
    public QuadDetectorResult(DetectionStatus detectionStatus, Quadrilateral detectionLocation, int frameWidth, int frameHeight) {
        super(detectionStatus);
        this.detectionLocation = detectionLocation;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /**
     * @return the outline in pixels of the frame, or null when none was given
     */
    public Quadrilateral getDetectionLocation() {
        return detectionLocation;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }
}
