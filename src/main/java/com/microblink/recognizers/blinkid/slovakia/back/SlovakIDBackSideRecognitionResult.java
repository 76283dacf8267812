/*
 * Adds Slovak ID back side fields to an inherited MRTD result. Each getter passes a group key and
 * a field key to the inherited getParsedResult, and getTitle gives a fixed label. Parceling writes
 * and reads only the superclass state.
 */
package com.microblink.recognizers.blinkid.slovakia.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

public class SlovakIDBackSideRecognitionResult extends MRTDRecognitionResult {

    /**
     * Reached only through CREATOR; it reads what super.writeToParcel wrote, as this class adds no
     * fields of its own.
     */
    private SlovakIDBackSideRecognitionResult(Parcel in) {
        super(in);
    }

    /**
     * Forwards the native handle and the copied and owner flags unchanged to the superclass.
     */
    public SlovakIDBackSideRecognitionResult(long nativeContext,
                                                     boolean copied,
                                                     boolean nativeContextOwner) {
        super(nativeContext, copied, nativeContextOwner);
    }

    /**
     * @return Address
     */
    public String getAddress() {
        return getParsedResult("SvkIDAddress", "Address");
    }

    /**
     * @return Place of birth
     */
    public String getPlaceOfBirth() {
        return getParsedResult("SvkIDPlaceOfBirth", "PlaceOfBirth");
    }

    /**
     * @return Surname at birth
     */
    public String getSurnameAtBirth() {
        return getParsedResult("SvkIDSurnameAtBirth", "SurnameAtBirth");
    }

    /**
     * @return Special remarks
     */
    public String getSpecialRemarks() {
        return getParsedResult("SvkIDSpecialRemarks", "SpecialRemarks");
    }

    /**
     * A fixed label that overrides the inherited title and does not depend on any parsed field.
     */
    @Override
    public String getTitle() {
        return "Slovak ID Back Side";
    }

    public static final Parcelable.Creator<SlovakIDBackSideRecognitionResult> CREATOR = new Parcelable.Creator<SlovakIDBackSideRecognitionResult>() {
        @Override
        public SlovakIDBackSideRecognitionResult createFromParcel(Parcel parcel) {
            return new SlovakIDBackSideRecognitionResult(parcel);
        }

        @Override
        public SlovakIDBackSideRecognitionResult[] newArray(int i) {
            return new SlovakIDBackSideRecognitionResult[i];
        }
    };

    /**
     * Returns 0, telling Android the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


}
