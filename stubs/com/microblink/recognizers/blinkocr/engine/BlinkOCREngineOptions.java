/*
 * Stand-in for the scanning SDK's OCR engine options (the SDK is not served). The options live in
 * the native engine behind the context handle (see RecognizerSettings).
 */
package com.microblink.recognizers.blinkocr.engine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Options of the OCR engine a parser uses.
 */
public class BlinkOCREngineOptions implements Parcelable {

    private final long nativeContext;

    public BlinkOCREngineOptions() {
        nativeContext = nativeConstruct();
    }

    public long getNativeContext() {
        return nativeContext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The options are all held natively, and the stand-in engine holds none, so nothing is
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<BlinkOCREngineOptions> CREATOR = new Creator<BlinkOCREngineOptions>() {
        @Override
        public BlinkOCREngineOptions createFromParcel(Parcel in) {
            return new BlinkOCREngineOptions();
        }

        @Override
        public BlinkOCREngineOptions[] newArray(int size) {
            return new BlinkOCREngineOptions[size];
        }
    };

    private static native long nativeConstruct();
}
