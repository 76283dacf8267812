package com.microblink.recognizers.blinkid.germany.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

import java.util.Date;

/**
 * Result of the German ID back side scan. It adds back-side fields on top of the MRTD result that
 * the base class holds.
 */
public class GermanIDBackSideRecognitionResult extends MRTDRecognitionResult {

    GermanIDBackSideRecognitionResult(Parcel in) {
        super(in);
    }

    public GermanIDBackSideRecognitionResult(long nativeContext, boolean owned, boolean dirtyBuffer) {
        super(nativeContext, owned, dirtyBuffer);
    }

    /**
     * Returns back side authority.
     *
     * @return The authority
     */
    public String getAuthority() {
        return getParsedResult("DeIDAuthority", "Authority");
    }

    /**
     * Returns back side eye colour.
     *
     * @return The eye color
     */
    public String getEyeColour() {
        return getParsedResult("DeIDEyeColour", "EyeColour");
    }

    /**
     * Returns back side height.
     *
     * @return The height, or 0 if it could not be parsed
     */
    public int getHeight() {
        // The raw value is a number followed by a two-character unit. For example "175 cm" becomes
        // "175 " after the unit is cut off, then 175 after trimming.
        String heightStr = getParsedResult("DeIDHeight", "Height");
        int result = 0;
        // Null, a string of two characters or fewer, or a non-numeric prefix all leave the result
        // at 0, so 0 means "not available" rather than a real height.
        if (heightStr != null) {
            try {
                // the last two characters hold the unit
                if (heightStr.length() > 2) {
                    result = Integer.parseInt(heightStr.substring(0, heightStr.length() - 2).trim());
                }
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    /**
     * Returns back side date of issue
     *
     * @return The date of issue
     */
    public Date getDateOfIssue() {
        return (Date) getSpecificParsedResult("DeIDDateOfIssue", "DateOfIssue");
    }

    /**
     * Returns back side full address.
     *
     * @return The address
     */
    public String getAddress() {
        return getParsedResult("DeIDAddress", "Address");
    }

    /**
     * Returns the zip code.
     *
     * @return The zip code
     */
    public String getAddressZipCode() {
        // All address parts are read from the same "DeIDAddress" result. Only the field name
        // selects the street, city, zip code or house number.
        return getParsedResult("DeIDAddress", "AddressZipCode");
    }


    /**
     * Returns the city.
     *
     * @return The city
     */
    public String getAddressCity() {
        return getParsedResult("DeIDAddress", "AddressCity");
    }

    /**
     * Returns the street.
     *
     * @return The street
     */
    public String getAddressStreet() {
        return getParsedResult("DeIDAddress", "AddressStreet");
    }

    /**
     * Returns the house number.
     *
     * @return The house number
     */
    public String getAddressHouseNumber() {
        return getParsedResult("DeIDAddress", "AddressHouseNumber");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This class keeps no state of its own, so only the base class state is written to the
        // parcel.
        super.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<GermanIDBackSideRecognitionResult> CREATOR = new Parcelable.Creator<GermanIDBackSideRecognitionResult>() {
        @Override
        public GermanIDBackSideRecognitionResult createFromParcel(Parcel in) {
            return new GermanIDBackSideRecognitionResult(in);
        }

        @Override
        public GermanIDBackSideRecognitionResult[] newArray(int size) {
            return new GermanIDBackSideRecognitionResult[size];
        }
    };

    @Override
    public String getTitle() {
        return "German ID Back Side";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
