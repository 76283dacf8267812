/* Stand-in for the scanning SDK's OCR result (the SDK is not served): keeps the text only. */
package com.microblink.results.ocr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text OCR read from an image.
 */
public class OcrResult implements Parcelable {

    private final String text;

    public OcrResult(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    public static final Creator<OcrResult> CREATOR = new Creator<OcrResult>() {
        @Override
        public OcrResult createFromParcel(Parcel in) {
            return new OcrResult(in.readString());
        }

        @Override
        public OcrResult[] newArray(int size) {
            return new OcrResult[size];
        }
    };
}
