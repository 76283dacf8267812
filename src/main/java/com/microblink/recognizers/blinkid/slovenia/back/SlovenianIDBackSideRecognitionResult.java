package com.microblink.recognizers.blinkid.slovenia.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

import java.util.Date;

/**
 * Result of the Slovenian ID back side recognition.
 */
public class SlovenianIDBackSideRecognitionResult extends MRTDRecognitionResult {

    /**
     * The handle and flags go unchanged to the MRTD base result, which decides ownership of the
     * native object.
     */
    public SlovenianIDBackSideRecognitionResult(long nativeContext, boolean takeOwnership, boolean temporary) {
        super(nativeContext, takeOwnership, temporary);
    }

    @Override
    public String getTitle() {
        return "Slovenian ID Back Side";
    }

    /**
     * Get authority of the Slovenian ID card if one was detected.
     * @return subject's authority or <code>null</code> if not detected.
     */
    public String getAuthority() {
        // Looked up under a Slovenian-specific key and a generic key; both must match the names
        // the native parser emits.
        return getParsedResult("SlovenianIDAuthority", "Authority");
    }

    /**
     * Get address of the subject on the Slovenian ID card if one was detected.
     * @return subject's address or <code>null</code> if not detected.
     */
    public String getAddress() {
        return getParsedResult("SlovenianIDAddress", "Address");
    }

    /**
     * Get {@link Date} of issue on the Slovenian ID card if one was detected.
     * @return {@link Date} of issue or <code>null</code> if not detected.
     */
    public Date getDateOfIssue() {
        // The cast assumes a Date or nothing under these keys; another type throws
        // ClassCastException.
        return (Date) getSpecificParsedResult("SlovenianIDDateOfIssue", "DateOfIssue");
    }

    // -----------------
    // Parcelable part
    // -----------------
    public static final Parcelable.Creator<SlovenianIDBackSideRecognitionResult> CREATOR = new Creator<SlovenianIDBackSideRecognitionResult>() {
        @Override
        public SlovenianIDBackSideRecognitionResult createFromParcel(Parcel source) {
            return new SlovenianIDBackSideRecognitionResult(source);
        }

        @Override
        public SlovenianIDBackSideRecognitionResult[] newArray(int size) {
            return new SlovenianIDBackSideRecognitionResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * State comes entirely from the base class, matching the base writeToParcel.
     */
    private SlovenianIDBackSideRecognitionResult(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
