/* Stand-in for the scanning SDK's DetectorRecognitionResult (the SDK is not served). */
package com.microblink.recognizers.detector;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.detectors.DetectorResult;
import com.microblink.recognizers.BaseRecognitionResult;

/**
 * Result of a recognizer that only detects the document.
 */
public class DetectorRecognitionResult extends BaseRecognitionResult {

    public static final Parcelable.Creator<DetectorRecognitionResult> CREATOR = new Parcelable.Creator<DetectorRecognitionResult>() {
        @Override
        public DetectorRecognitionResult createFromParcel(Parcel in) {
            return new DetectorRecognitionResult(in);
        }

        @Override
        public DetectorRecognitionResult[] newArray(int size) {
            return new DetectorRecognitionResult[size];
        }
    };

    public DetectorRecognitionResult(long nativeContext, boolean owner, boolean temporary) {
        super(nativeContext, owner, temporary);
    }

    protected DetectorRecognitionResult(Parcel in) {
        super(in);
    }

    /**
     * @return what the detector found, or null
     */
    public DetectorResult getDetectorResult() {
        return (DetectorResult) getResultHolder().getObject("DetectorResult");
    }
}
