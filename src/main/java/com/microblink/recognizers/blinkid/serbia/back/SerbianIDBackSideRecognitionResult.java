/*
 * Wraps a native recognition result for the back side of a Serbian identity card. It adds only a
 * title to the inherited MRTD result and leaves all parceling to the superclass.
 */
package com.microblink.recognizers.blinkid.serbia.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

public class SerbianIDBackSideRecognitionResult extends MRTDRecognitionResult {

    @Override
    public String getTitle() {
        return "Serbian ID Back Side";
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing of its own, so the private Parcel constructor reads back exactly the
     * superclass fields in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public SerbianIDBackSideRecognitionResult(long nativeContext, boolean dataMatch, boolean scanningFirstSideDone) {
        super(nativeContext, dataMatch, scanningFirstSideDone);
    }
        
    private SerbianIDBackSideRecognitionResult(Parcel in) {
        super(in);
    }

    /**
     * Android needs this static field to recreate results; newArray returns an array whose entries
     * are all null.
     */
    public static final Parcelable.Creator<SerbianIDBackSideRecognitionResult> CREATOR = new Parcelable.Creator<SerbianIDBackSideRecognitionResult>() {
        public SerbianIDBackSideRecognitionResult createFromParcel(Parcel source) {
            return new SerbianIDBackSideRecognitionResult(source);
        }

        public SerbianIDBackSideRecognitionResult[] newArray(int size) {
            return new SerbianIDBackSideRecognitionResult[size];
        }
    };
}
