/*
 * Exposes fields read from the back of the card on top of a generic OCR result. Each getter asks
 * the parent for a parsed value by two string keys. Parceling is left wholly to the parent, so
 * this class adds no state of its own.
 */
package com.microblink.recognizers.blinkid.singapore.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.BlinkOCRRecognitionResult;

import java.util.Date;

public class SingaporeIDBackRecognitionResult extends BlinkOCRRecognitionResult {

    public SingaporeIDBackRecognitionResult(long nativeContext, boolean didMatchClassFilter, boolean didMatchWhitelist) {
        super(nativeContext, didMatchClassFilter, didMatchWhitelist);
    }

    /**
     * @return card number extracted from Singapore ID Back
     */
    public String getCardNumber() {
        return getParsedResult("SingaporeIDCardNumberBack", "CardNumber");
    }

    /**
     * @return blood group
     */
    public String getBloodGroup() {
        // The first key is shared with the date-of-issue getter below, so both fields come from
        // the same parser group.
        return getParsedResult("SingaporeIDBloodGroupDOI", "BloodGroup");
    }

    /**
     * @return date of document issue of document back side
     */
    public Date getDocumentDateOfIssue() {
        // A null result passes the cast and is returned as null, but a stored object that is not a
        // Date throws ClassCastException.
        return (Date) getSpecificParsedResult("SingaporeIDBloodGroupDOI", "DateOfIssue");
    }

    /**
     * @return person's address
     */
    public String getAddress() {
        return getParsedResult("SingaporeIDAddress", "Address");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the parent's state, which the private parcel constructor reads back through
        // super(parcel).
        super.writeToParcel(dest, flags);
    }

    // private constructor used while creating object from parcel
    private SingaporeIDBackRecognitionResult(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<SingaporeIDBackRecognitionResult> CREATOR = new Parcelable.Creator<SingaporeIDBackRecognitionResult>() {
        @Override
        public SingaporeIDBackRecognitionResult createFromParcel(Parcel source) {
            return new SingaporeIDBackRecognitionResult(source);
        }

        @Override
        public SingaporeIDBackRecognitionResult[] newArray(int size) {
            return new SingaporeIDBackRecognitionResult[size];
        }
    };

}
