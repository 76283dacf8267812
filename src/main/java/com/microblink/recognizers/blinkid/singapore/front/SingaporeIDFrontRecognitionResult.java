/*
 * Exposes the fields read from the front of a Singapore identity card on top of an inherited OCR
 * result. Each getter passes a group key and a field key to the inherited lookup, and date of
 * birth and sex share one group key. Parcel support writes and reads only what the superclass
 * handles, so a result rebuilt through CREATOR carries the same state as the one written.
 */
package com.microblink.recognizers.blinkid.singapore.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.BlinkOCRRecognitionResult;

import java.util.Date;

public class SingaporeIDFrontRecognitionResult extends BlinkOCRRecognitionResult {

    /**
     * Reached only through CREATOR; it reads exactly what super.writeToParcel wrote, since
     * writeToParcel adds nothing of its own.
     */
    private SingaporeIDFrontRecognitionResult(Parcel in) {
        super(in);
    }

    /**
     * Forwards the native handle and the copied and owner flags unchanged to the superclass.
     */
    public SingaporeIDFrontRecognitionResult(long nativeContext,
                                                     boolean copied,
                                                     boolean nativeContextOwner) {
        super(nativeContext, copied, nativeContextOwner);
    }

    /**
     * @return Card Number
     */
    public String getCardNumber() {
        return getParsedResult("SingaporeIDCardNumberFront", "CardNumber");
    }

    /**
     * @return Name
     */
    public String getName() {
        return getParsedResult("SingaporeIDName", "Name");
    }

    /**
     * @return Race
     */
    public String getRace() {
        return getParsedResult("SingaporeIDRace", "Race");
    }

    /**
     * @return Date of birth
     */
    public Date getDateOfBirth() {
        // The cast throws ClassCastException if the stored value is not a Date, while a null value
        // passes through as null.
        return (Date) getSpecificParsedResult("SingaporeIDDOBSex", "DateOfBirth");
    }

    /**
     * @return Sex
     */
    public String getSex() {
        return getParsedResult("SingaporeIDDOBSex", "Sex");
    }

    /**
     * @return Country of birth
     */
    public String getCountryOfBirth() {
        return getParsedResult("SingaporeIDCountryOfBirth", "CountryOfBirth");
    }

    public static final Parcelable.Creator<SingaporeIDFrontRecognitionResult> CREATOR = new Parcelable.Creator<SingaporeIDFrontRecognitionResult>() {
        @Override
        public SingaporeIDFrontRecognitionResult createFromParcel(Parcel parcel) {
            return new SingaporeIDFrontRecognitionResult(parcel);
        }

        @Override
        public SingaporeIDFrontRecognitionResult[] newArray(int i) {
            return new SingaporeIDFrontRecognitionResult[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
