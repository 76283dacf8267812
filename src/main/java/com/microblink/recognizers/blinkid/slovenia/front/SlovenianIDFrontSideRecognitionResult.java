/*
 * Wraps a recognition result for the front of a Slovenian ID and adds typed getters over data held
 * by the BlinkOCRRecognitionResult superclass. Each getter passes a pair of key strings to an
 * inherited lookup. The two date getters cast that lookup's Object to Date. Parceling and
 * unparceling are both left to the superclass, so the parcel layout is entirely the superclass's.
 */
package com.microblink.recognizers.blinkid.slovenia.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.BlinkOCRRecognitionResult;

import java.util.Date;

/**
 * Result class for Slovenian ID front side recognizer.
 */
public class SlovenianIDFrontSideRecognitionResult extends BlinkOCRRecognitionResult {

    /**
     * Used only by CREATOR. It reads exactly what the superclass's writeToParcel wrote, so the two
     * stay in step only while neither side adds fields in this class.
     */
    private SlovenianIDFrontSideRecognitionResult(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<SlovenianIDFrontSideRecognitionResult> CREATOR = new Parcelable.Creator<SlovenianIDFrontSideRecognitionResult>() {
        @Override
        public SlovenianIDFrontSideRecognitionResult createFromParcel(Parcel source) {
            return new SlovenianIDFrontSideRecognitionResult(source);
        }

        @Override
        public SlovenianIDFrontSideRecognitionResult[] newArray(int size) {
            return new SlovenianIDFrontSideRecognitionResult[size];
        }
    };
    public SlovenianIDFrontSideRecognitionResult(long nativeRecognitionResult, boolean wrapNative, boolean unregisterWhenFinalized) {
        super(nativeRecognitionResult, wrapNative, unregisterWhenFinalized);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getTitle() {
        return "Slovenian ID Front Side";
    }

    /**
     * <p>
     * Get the document holder's first name
     * </p>
     *
     * @return document holder's first name
     */
    public  String getFirstName(){
        return getParsedResult("SlovenianIDFirstName", "FirstName");
    }

    /**
     * <p>
     * Get the document holder's last name
     * </p>
     *
     * @return document holder's last name
     */
    public  String getLastName(){
        return getParsedResult("SlovenianIDLastName", "LastName");
    }

    /**
     * A stored value of another type makes this cast throw ClassCastException, while a null value
     * passes the cast unchanged.
     */
    public Date getDateOfBirth(){
        return (Date) getSpecificParsedResult("SlovenianIDDateOfBirth", "DateOfBirth");
    }

    public Date getDateOfExpiry(){
        return (Date)getSpecificParsedResult("SlovenianIDDateOfExpiry", "DateOfExpiry");
    }

    public  String getSex(){
        return getParsedResult("SlovenianIDSex", "Sex");
    }

    public String getNationality() {
        return getParsedResult("SlovenianIDNationality", "Nationality");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
