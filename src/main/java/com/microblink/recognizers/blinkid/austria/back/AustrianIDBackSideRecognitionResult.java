package com.microblink.recognizers.blinkid.austria.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

import java.util.Date;

/**
 * MRTD recognition result populated with data from the back side of Austrian ID.
 */
public class AustrianIDBackSideRecognitionResult extends MRTDRecognitionResult {

    /**
     * Austrian ID back side result
     *
     * @param nativeContext         internal pointer to native object
     */
    public AustrianIDBackSideRecognitionResult(long nativeContext, boolean owner, boolean destroyNativeContext) {
        // Hands the native pointer and its ownership flags unchanged to the MRTD base class, which
        // holds all parsed fields.
        super(nativeContext, owner, destroyNativeContext);
    }

    /**
     * Get issuing authority on the back side of Austrian ID.
     *
     * @return issuing authority
     */
    public String getIssuingAuthority() {
        // The first key names the Austrian-specific field and the second a generic one; the lookup
        // itself is done by the base class.
        String val = getParsedResult("AusIDIssuingAuthority", "IssuingAuthority");
        return val;
    }

    /**
     * Get place of birth on the back side of Austrian ID.
     *
     * @return place of birth
     */
    public String getPlaceOfBirth() {
        return getParsedResult("AusIDPlaceOfBirth", "PlaceOfBirth");
    }

    /**
     * Get principal residence at issuance on the back side of Austrian ID.
     *
     * @return principal residence at issuance
     */
    public String getPrincipalResidenceAtIssuance() {
        return getParsedResult("AusIDPrincipalResidenceAtIssuance", "PrincipalResidenceAtIssuance");
    }

    /**
     * Get height on the back side of Austrian ID.
     *
     * @return height if successfully parsed, zero otherwise.
     */
    public int getHeight() {
        // Height arrives as text with a unit, so it must be converted before being returned as an
        // int.
        String val = getParsedResult("AusIDHeight", "Height");
        int height = 0;
        if (val != null && val.length() >= 2) {
            try {
                // strip the two-character unit suffix (e.g. cm) at the end of height
                height = Integer.parseInt(val.substring(0, val.length() - 2).trim());
            } catch (NumberFormatException e) {
                // Unparseable text reports zero, the same as a missing value, so callers cannot
                // tell the two apart.
                return 0;
            }
        }

        return height;
    }

    /**
     * Get date of issuance on the back side of Austrian ID.
     *
     * @return date of issuance
     */
    public Date getDateOfIssuance() {
        // The cast relies on the value stored under this key being a Date.
        return (Date) getSpecificParsedResult("AusIDDateOfIssuance", "DateOfIssuance");
    }

    /**
     * Get eye color or document number on the back side of Austrian ID.
     *
     * @return eye colour
     */
    public String getEyeColour() {
        // The key shows that this slot can hold either eye colour or a document number, so the
        // text may not be a colour.
        return getParsedResult("AusIDEyeColorOrDocumentNumber", "EyeColour");
    }

    /****************************************************
     *             Parcelable implementation            *
     ****************************************************/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields of its own, so the parcel layout is exactly the base class layout and the
        // parcel constructor only calls super.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<AustrianIDBackSideRecognitionResult> CREATOR =
            new Parcelable.Creator<AustrianIDBackSideRecognitionResult>() {

        @Override
        public AustrianIDBackSideRecognitionResult createFromParcel(
                Parcel source) {
            return new AustrianIDBackSideRecognitionResult(source);
        }

        @Override
        public AustrianIDBackSideRecognitionResult[] newArray(int size) {
            return new AustrianIDBackSideRecognitionResult[size];
        }
    };

    private AustrianIDBackSideRecognitionResult(Parcel source) {
        super(source);
    }

    @Override
    public String getTitle() {
        return "Austrian ID Back Side";
    }
}
