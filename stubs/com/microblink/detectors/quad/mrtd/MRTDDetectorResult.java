/* Stand-in for the scanning SDK's travel document detection result (the SDK is not served). */
package com.microblink.detectors.quad.mrtd;

import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.view.recognition.DetectionStatus;

/**
 * A machine readable travel document found in a frame, with its format.
 */
public class MRTDDetectorResult extends QuadDetectorResult {

    /**
     * Format found: the whole document (MRTD_) or only its machine readable zone (MRZ_), in the
     * TD1 (card), TD2 or TD3 (passport) size.
     */
    public enum MRTDDetectionCode {
        MRTD_TD1,
        MRTD_TD2,
        MRTD_TD3,
        MRZ_TD1,
        MRZ_TD2,
        MRZ_TD3
    }

    private final MRTDDetectionCode mrtdDetectionCode;

    public MRTDDetectorResult(DetectionStatus detectionStatus, MRTDDetectionCode mrtdDetectionCode) {
        super(detectionStatus);
        this.mrtdDetectionCode = mrtdDetectionCode;
    }

    public MRTDDetectionCode getMRTDDetectionCode() {
        return mrtdDetectionCode;
    }
}
