/* Stand-in for the scanning SDK's decoding info (the SDK is not served). */
package com.microblink.detectors;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a region of a detected document that parsers read; the stand-in engine reads no
 * regions, so it carries nothing.
 */
public class DecodingInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<DecodingInfo> CREATOR = new Creator<DecodingInfo>() {
        @Override
        public DecodingInfo createFromParcel(Parcel in) {
            return new DecodingInfo();
        }

        @Override
        public DecodingInfo[] newArray(int size) {
            return new DecodingInfo[size];
        }
    };
}
