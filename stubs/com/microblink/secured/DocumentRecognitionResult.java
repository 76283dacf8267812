/* Stand-in for the scanning SDK's document recognition result base class (the SDK is not served). */
package com.microblink.secured;

import android.os.Parcel;

import com.microblink.results.ocr.OcrResult;

/**
 * Result of a recognizer that reads a whole document through OCR.
 */
public abstract class DocumentRecognitionResult extends BaseTemplatingRecognitionResult {

    protected DocumentRecognitionResult(long nativeContext, boolean owner, boolean temporary) {
        super(nativeContext, owner, temporary);
    }

    protected DocumentRecognitionResult(Parcel in) {
        super(in);
    }

    /**
     * @return the OCR text the fields were parsed from
     */
    public abstract OcrResult getOcrResult();
}
