package com.microblink.recognizers.blinkid.czechia.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.BlinkOCRRecognitionResult;

import java.util.Date;

/**
 * A recognition result that contains data on Czech ID Front Side
 */
public class CzechIDFrontSideRecognitionResult extends BlinkOCRRecognitionResult {

    /**
     * Wraps a native result; ownsNativeContext is passed through to the base class, which decides
     * whether the native memory is released with this object.
     */
    public CzechIDFrontSideRecognitionResult(long nativeContext, boolean ownsNativeContext, boolean recognitionSuccessful) {
        super(nativeContext, ownsNativeContext, recognitionSuccessful);
    }

    /**
     * Get the first name.
     *
     * @return the first name of document owner
     */
    public String getFirstName() {
        // Each field is looked up by a parser group name and a parser name; both strings must
        // match the names the native recognizer reports.
        return getParsedResult("CzIDFirstName", "FirstName");
    }

    /**
     * Get the last name.
     *
     * @return the last name of document owner
     */
    public String getLastName() {
        return getParsedResult("CzIDLastName", "LastName");
    }

    /**
     * Get the document number.
     *
     * @return document number
     */
    public String getIdentityCardNumber() {
        return getParsedResult("CzIDDocumentNumber", "DocumentNumber");
    }

    /**
     * Get the sex of the document owner.
     *
     * @return the sex of document owner
     */
    public String getSex() {
        return getParsedResult("CzIDSex", "Sex");
    }

    /**
     * Get the date of birth as Date instance.
     *
     * @return date of birth as Date instance
     */
    public Date getDateOfBirth() {
        // The specific parsed result is cast straight to Date, so any other stored type throws
        // ClassCastException. A missing value casts to null without error.
        return (Date) getSpecificParsedResult("CzIDDateOfBirth", "DateOfBirth");
    }

    /**
     * Get the Date of Issue as Date instance
     *
     * @return The Date of Issue as Date instance
     */
    public Date getDateOfIssue() {
        return (Date) getSpecificParsedResult("CzIDDateOfIssue", "DateOfIssue");
    }

    /**
     * Get the date of expiry as Date instance.
     *
     * @return The date of expiry as Date instance
     */
    public Date getDateOfExpiry() {
        return (Date) getSpecificParsedResult("CzIDDateOfExpiry", "DateOfExpiry");
    }

    /**
     * Get the Place of birth of document owner.
     *
     * @return Place of birth of document owner.
     */
    public String getPlaceOfBirth() {
        return getParsedResult("CzIDPlaceOfBirth", "PlaceOfBirth");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates entirely to the base class because this class adds no state of its own; the
        // private Parcel constructor likewise reads only through super.
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getTitle() {
        return "Czech ID Front Side";
    }

    public static final Parcelable.Creator<CzechIDFrontSideRecognitionResult> CREATOR
            = new Parcelable.Creator<CzechIDFrontSideRecognitionResult>() {
        @Override
        public CzechIDFrontSideRecognitionResult createFromParcel(Parcel in) {
            return new CzechIDFrontSideRecognitionResult(in);
        }

        @Override
        public CzechIDFrontSideRecognitionResult[] newArray(int size) {
            return new CzechIDFrontSideRecognitionResult[size];
        }
    };

    private CzechIDFrontSideRecognitionResult(Parcel in) {
        super(in);
    }
}
