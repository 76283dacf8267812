package com.microblink.recognizers.blinkid.austria.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.BlinkOCRRecognitionResult;

import java.util.Date;

/**
 * Result of {@link AustrianIDFrontSideRecognizerSettings}
 * <p/>
 * Contains following result data:
 * <ul>
 * <li>first name</li>
 * <li>last name</li>
 * <li>Identity card number</li>
 * <li>sex</li>
 * <li>date of birth {@link Date}</li>
 * </ul>
 */
public class AustrianIDFrontSideRecognitionResult extends BlinkOCRRecognitionResult {

    /**
     * Rebuilds results through the private Parcel constructor, which defers entirely to the base
     * class.
     */
    public static final Parcelable.Creator<AustrianIDFrontSideRecognitionResult> CREATOR = new Parcelable.Creator<AustrianIDFrontSideRecognitionResult>() {

        @Override
        public AustrianIDFrontSideRecognitionResult createFromParcel(Parcel source) {
            return new AustrianIDFrontSideRecognitionResult(source);
        }

        @Override
        public AustrianIDFrontSideRecognitionResult[] newArray(int size) {
            return new AustrianIDFrontSideRecognitionResult[size];
        }
    };

    /**********************************************************************
     * PUBLIC INTERFACE
     **********************************************************************/

    public AustrianIDFrontSideRecognitionResult(long nativeContext, boolean wrapContent, boolean extenderContent) {
        super(nativeContext, wrapContent, extenderContent);
    }

    /**
     * Get first name from Austrian ID.
     *
     * @return first name from Austrian ID
     */
    public String getFirstName() {
        // Reads the parsed value by parser name and result name; null means nothing was parsed.
        // The other getters follow the same pattern.
        return getParsedResult("AusIDFirstName", "FirstName");
    }

    /**
     * Get last name from Austrian ID.
     *
     * @return last name from Austrian ID
     */
    public String getLastName() {
        return getParsedResult("AusIDLastName", "LastName");
    }

    /**
     * Get Austrian ID number.
     *
     * @return Austrian ID number
     */
    public String getIdentityCardNumber() {
        return getParsedResult("AusIDDocumentNumber", "DocumentNumber");
    }

    /**
     * Get sex from Austrian ID.
     *
     * @return sex from Austrian ID
     */
    public String getSex() {
        return getParsedResult("AusIDSex", "Sex");
    }

    /**
     * Get date of birth from Austrian ID.
     *
     * @return date of birth from Austrian ID
     */
    public Date getDateOfBirth() {
        // The parsed date is stored as a specific (non-string) result and is cast directly to
        // Date.
        return (Date) getSpecificParsedResult("AusIDDateOfBirth", "DateOfBirth");
    }

    /**
     * Returns string with class name of the current result, for debugging purposes.
     *
     * @return class name of the current result, for debugging purposes.
     */
    @Override
    public String getTitle() {
        return "Austrian ID Front Side";
    }

    /**
     * The parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This class adds no fields of its own, so only the base state is written. Any field added
     * here must also be read in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**********************************************************************
     * PRIVATE INTERFACE
     **********************************************************************/

    private AustrianIDFrontSideRecognitionResult(Parcel in) {
        // Mirrors writeToParcel: only base class state is restored.
        super(in);
    }
}
