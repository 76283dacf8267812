/*
 * Exposes the fields read from the front of a Romanian identity card as typed getters over the
 * inherited MRTD result. Each getter looks its value up by a pair of keys through the parent's
 * lookup methods. The object travels between Android components as a Parcel, and all of its state
 * is written and read by the superclass.
 */
package com.microblink.recognizers.blinkid.romania.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

import java.util.Date;

public class RomanianIDFrontSideRecognitionResult extends MRTDRecognitionResult {

    @Override
    public String getTitle() {
        return "Romanian ID Front";
    }
    
    public String getFirstName() {
        return getParsedResult("RomanianIDFirstName", "FirstName");
    }

    public String getLastName() {
        return getParsedResult("RomanianIDLastName", "LastName");
    }

    public String getIdentityCardNumber() {
        return getParsedResult("RomanianIDCardNumber", "CardNumber");
    }
    
    public String getIdentityCardSeries() {
        return getParsedResult("RomanianIDSeries", "Series");
    }

    public String getCNP() {
        return getParsedResult("RomanianIDCNP", "CNP");
    }

    /**
     * Parent names and nationality share the first key and are told apart only by the second.
     */
    public String getParentNames() {
        return getParsedResult("RomanianIDParentNameNationality", "ParentName");
    }

    /**
     * Overrides the inherited accessor so that nationality comes from the Romanian key pair.
     */
    @Override
    public String getNationality() {
        return getParsedResult("RomanianIDParentNameNationality", "Nationality");
    }

    public String getPlaceOfBirth() {
        return getParsedResult("RomanianIDPlaceOfBirth", "PlaceOfBirth");
    }

    public String getAddress() {
        return getParsedResult("RomanianIDAddress", "Address");
    }

    public String getIssuedBy() {
        return getParsedResult("RomanianIDIssuedBy", "IssuedBy");
    }

    public Date getValidFrom() {
        // The cast throws ClassCastException if the stored value is not a Date; a null result
        // passes through as null.
        return (Date) getSpecificParsedResult("RomanianIDValidFrom", "ValidFrom");
    }

    public Date getValidUntil() {
        return (Date) getSpecificParsedResult("RomanianIDValidUntil", "ValidUntil");
    }

    @Override
    public String getSex() {
        return getParsedResult("RomanianIDSex", "Sex");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public RomanianIDFrontSideRecognitionResult(long nativeContext, boolean dataMatch, boolean scanningFirstSideDone) {
        super(nativeContext, dataMatch, scanningFirstSideDone);
    }
    
    private RomanianIDFrontSideRecognitionResult(Parcel in) {
        super(in);
    }

    /**
     * Android looks up this static field to rebuild the result from a Parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<RomanianIDFrontSideRecognitionResult> CREATOR = new Parcelable.Creator<RomanianIDFrontSideRecognitionResult>() {
        public RomanianIDFrontSideRecognitionResult createFromParcel(Parcel source) {
            return new RomanianIDFrontSideRecognitionResult(source);
        }

        public RomanianIDFrontSideRecognitionResult[] newArray(int size) {
            return new RomanianIDFrontSideRecognitionResult[size];
        }
    };
}
