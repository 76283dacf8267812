package com.microblink.recognizers.blinkid.croatia.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.BlinkOCRRecognitionResult;

import java.util.Date;

/**
 * Result for the front side of the Croatian identity card; every field is read by parser or
 * element name from the data held by the base class, so each name string must match the one the
 * recognizer produces.
 */
public class CroatianIDFrontSideRecognitionResult extends BlinkOCRRecognitionResult {
    @Override
    public String getTitle() {
        return "Croatian ID Front Side";
    }

    public static final Parcelable.Creator<CroatianIDFrontSideRecognitionResult> CREATOR = new Parcelable.Creator<CroatianIDFrontSideRecognitionResult>() {
        @Override
        public CroatianIDFrontSideRecognitionResult createFromParcel(Parcel source) {
            return new CroatianIDFrontSideRecognitionResult(source);
        }

        @Override
        public CroatianIDFrontSideRecognitionResult[] newArray(int size) {
            return new CroatianIDFrontSideRecognitionResult[size];
        }
    };

    public CroatianIDFrontSideRecognitionResult(long ptr,
                                     boolean hasParseData,
                                     boolean hasOcrResultData) {
        super(ptr, hasParseData, hasOcrResultData);
    }

    /**
     * Retrieves extracted first name, if it is available.
     * @return first name or null if it was not recognized or if its recognition was not requested.
     */
    public String getFirstName() {
        return getParsedResult("CroIDFirstName", "FirstName");
    }

    /**
     * Retrieves extracted last name, if it is available.
     * @return last name or null if it was not recognized or if its recognition was not requested.
     */
    public String getLastName() {
        return getParsedResult("CroIDLastName", "LastName");
    }

    /**
     * Retrieves extracted identity card document number, if it is available.
     * @return card number or null if it was not recognized or if its recognition was not requested.
     */
    public String getIdentityCardNumber() {
        // Tries the old-format number first and falls back to the new-format one; an empty string
        // is treated like null so a blank old-format match does not hide a new-format number.
        String cardNumber = getParsedResult("CroIDDocumentNumberOld", "DocumentNumber");
        if (cardNumber != null && !cardNumber.equals(""))
            return cardNumber;
        // Both formats store the number under the same field name, so only the first argument
        // tells the two apart.
        return getParsedResult("CroIDDocumentNumberNew", "DocumentNumber");
    }

    /**
     * Retrieves extracted sex, if it is available.
     * @return sex or null if it was not recognized or if its recognition was not requested.
     */
    public String getSex() {
        // Sex and citizenship come from the same parser, so disabling that parser empties both
        // getters.
        return getParsedResult("CroIDSexCitizenship", "Sex");
    }

    /**
     * Retrieves extracted citizenship, if it is available.
     * @return citizenship or null if it was not recognized or if its recognition was not requested.
     */
    public String getCitizenship() {
        return getParsedResult("CroIDSexCitizenship", "Citizenship");
    }

    /**
     * Retrieves extracted date of birth, if it is available.
     * @return date of birth or null if it was not recognized or if its recognition was not requested.
     */
    public Date getDateOfBirth() {
        // The cast relies on this parser producing a Date; a different result type would throw
        // ClassCastException here.
        return (Date) getSpecificParsedResult("CroIDDateOfBirth", "DateOfBirth");
    }

    /**
     * Retrieves extracted date of expiry, if it is available.
     * @return date of expiry or null if it was not recognized or if its recognition was not requested.
     */
    public Date getDocumentDateOfExpiry() {
        return (Date) getSpecificParsedResult("CroIDDateOfExpiry", "DateOfExpiry");
    }

    /**
     * Retrieves if document is bilingual.
     * @return true if document is bilingual.
     */
    public boolean isDocumentBilingual() {
        // Read as a boolean element rather than a parsed string, so it has no null case like the
        // getters above.
        return getBooleanElement("CroIDDocumentBilingual");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields of its own, so the parcel layout is exactly the base class layout and the
        // private Parcel constructor only has to delegate.
        super.writeToParcel(dest, flags);
    }


    private CroatianIDFrontSideRecognitionResult(Parcel source) {
        super(source);
    }
}
