/*
 * Stand-in for the scanning SDK's OCR parser settings base class (the SDK is not served). The
 * settings live in the native engine behind nativeHandle (see RecognizerSettings).
 */
package com.microblink.recognizers.blinkocr.parser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a parser that picks values out of OCR text; subclasses parcel their own values,
 * this class writes nothing.
 */
public abstract class OcrParserSettings implements Parcelable {

    protected long nativeHandle;

    /**
     * Reads what writeToParcel wrote: nothing.
     */
    protected void readFromParcel(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
