/*
 * Result type for the BlinkOCR recognizer that adds no behaviour of its own: each constructor and
 * override forwards straight to BaseTemplatingRecognitionResult. The CREATOR rebuilds instances
 * from a Parcel through the protected Parcel constructor, so parcelling depends entirely on the
 * superclass writing and reading the same state.
 */
package com.microblink.recognizers.blinkocr;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.secured.BaseTemplatingRecognitionResult;

/**
 * Class encapsulating the result of the BlinkOCR recognizer.
 */
public class BlinkOCRRecognitionResult extends BaseTemplatingRecognitionResult implements Parcelable {


    /**
     * Android finds this field by name when it unparcels the type, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<BlinkOCRRecognitionResult> CREATOR = new Parcelable.Creator<BlinkOCRRecognitionResult>() {
        @Override
        public BlinkOCRRecognitionResult createFromParcel(Parcel source) {
            return new BlinkOCRRecognitionResult(source);
        }

        @Override
        public BlinkOCRRecognitionResult[] newArray(int size) {
            return new BlinkOCRRecognitionResult[size];
        }
    };

    /**
     * The native context value and both flags go unchanged to the superclass, which decides what
     * they mean.
     */
    public BlinkOCRRecognitionResult(long context, boolean isOwner, boolean isNewContext) {
        super(context, isOwner, isNewContext);
    }

    public BlinkOCRRecognitionResult(Bundle recognizerBundle, boolean isOwner, boolean isNewContext) {
        super(recognizerBundle, isOwner, isNewContext);
    }

    @Override
    public String getDocumentClassificationResult() {
        return super.getDocumentClassificationResult();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    /**
     * Reads state in the same order the superclass's writeToParcel wrote it.
     */
    protected BlinkOCRRecognitionResult(Parcel in) {
        super(in);
    }
}
