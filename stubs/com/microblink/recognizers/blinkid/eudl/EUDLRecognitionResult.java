/* Stand-in for the scanning SDK's EUDLRecognitionResult (the SDK is not served). */
package com.microblink.recognizers.blinkid.eudl;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;

/**
 * Result of reading a European driving licence.
 */
public class EUDLRecognitionResult extends BaseRecognitionResult {

    public static final Parcelable.Creator<EUDLRecognitionResult> CREATOR = new Parcelable.Creator<EUDLRecognitionResult>() {
        @Override
        public EUDLRecognitionResult createFromParcel(Parcel in) {
            return new EUDLRecognitionResult(in);
        }

        @Override
        public EUDLRecognitionResult[] newArray(int size) {
            return new EUDLRecognitionResult[size];
        }
    };

    public EUDLRecognitionResult(long nativeContext, boolean owner, boolean temporary) {
        super(nativeContext, owner, temporary);
    }

    protected EUDLRecognitionResult(Parcel in) {
        super(in);
    }
}
