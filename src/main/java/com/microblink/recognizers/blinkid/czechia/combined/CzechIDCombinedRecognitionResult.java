package com.microblink.recognizers.blinkid.czechia.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.blinkid.CombinedRecognitionResult;
import com.microblink.results.date.DateResult;

import java.util.Date;

/**
 * A recognition result that contains data from both sides of Czech ID cards
 */
public class CzechIDCombinedRecognitionResult extends BaseRecognitionResult implements CombinedRecognitionResult {

    /**
     * Wraps a native result; ownsNativeContext is passed through to the base class, which decides
     * whether the native memory is released with this object.
     */
    public CzechIDCombinedRecognitionResult(long nativeContext, boolean ownsNativeContext, boolean recognitionSuccessful) {
        super(nativeContext, ownsNativeContext, recognitionSuccessful);
    }

    /**
     * Get the first name.
     *
     * @return the first name of document owner
     */
    public String getFirstName() {
        return getResultHolder().getString("CzIDCombinedFirstName");
    }

    /**
     * Get the last name.
     *
     * @return the last name of document owner
     */
    public String getLastName() {
        return getResultHolder().getString("CzIDCombinedLastName");
    }

    /**
     * Get the document number.
     *
     * @return document number
     */
    public String getIdentityCardNumber() {
        return getResultHolder().getString("CzIDCombinedDocumentNumber");
    }

    /**
     * Get the sex of the document owner.
     *
     * @return the sex of document owner
     */
    public String getSex() {
        return getResultHolder().getString("CzIDCombinedSex");
    }

    /**
     * Get the nationality.
     *
     * @return nationality of document owner
     */
    public String getNationality() {
        return getResultHolder().getString("CzIDCombinedNationality");
    }

    /**
     * Get the date of birth as Date instance.
     *
     * @return date of birth as Date instance
     */
    public Date getDateOfBirth() {
        // The date is stored as a DateResult object, not as a Date, so it has to be unwrapped; a
        // missing key gives null instead of throwing.
        DateResult dateResult = (DateResult) getResultHolder().getObject("CzIDCombinedDateOfBirth");
        return dateResult != null ? dateResult.getDate() : null;
    }

    /**
     * Get the date of expiry as Date instance.
     *
     * @return The date of expiry as Date instance
     */
    public Date getDocumentDateOfExpiry() {
        DateResult dateResult = (DateResult) getResultHolder().getObject("CzIDCombinedDateOfExpiry");
        return dateResult != null ? dateResult.getDate() : null;
    }

    /**
     * Get the Address.
     *
     * @return Address of document owner.
     */
    public String getAddress() {
        return getResultHolder().getString("CzIDCombinedFullAddress");
    }

    /**
     * Get Issuing Authority.
     *
     * @return document issuing authority
     */
    public String getIssuingAuthority() {
        return getResultHolder().getString("CzIDCombinedIssuedBy");
    }

    /**
     * Get the Date of Issue as Date instance.
     *
     * @return The Date of Issue as Date instance.
     */
    public Date getDocumentDateOfIssue() {
        // Same unwrapping as the birth date: returns null when no DateResult was stored under this
        // key.
        DateResult dateResult = (DateResult) getResultHolder().getObject("CzIDCombinedDateOfIssue");
        return dateResult != null ? dateResult.getDate() : null;
    }

    /**
     * Get the personal identification number.
     *
     * @return the personal identification number of owner.
     */
    public String getPersonalIdentificationNumber() {
        return getResultHolder().getString("CzIDCombinedPIN");
    }

    /**
     * Get if MRZ is verified.
     *
     * @return true if MRTD and information on ID card matches, else false
     */
    public boolean isMRZVerified() {
        // Defaults to false when the key is absent, so a missing value reads the same as a failed
        // check.
        return getResultHolder().getBoolean("CzIDCombinedMRTDVerified", false);
    }

    /**
     * Get the face image data.
     *
     * @return A byte array containing the image data.
     */
    public byte[] getEncodedFaceImage() {
        // The key prefix must equal CzechIDCombinedRecognizerSettings.FACE_IMAGE_NAME followed by
        // ".Image", or this returns null.
        return (byte[]) getResultHolder().getObject("Face.Image");
    }

    /**
     * Get the signature image data.
     *
     * @return A byte array containing the image data.
     */
    public byte[] getEncodedSignatureImage() {
        return (byte[]) getResultHolder().getObject("Signature.Image");
    }

    /**
     * Get the full front document image data.
     *
     * @return A byte array containing the image data.
     */
    public byte[] getEncodedFrontFullDocumentImage() {
        // The prefix must match FULL_DOCUMENT_IMAGE_FRONT in the settings class; the back image
        // uses FULL_DOCUMENT_IMAGE_BACK the same way.
        return (byte[]) getResultHolder().getObject("FrontCzIDFullDocument.Image");
    }

    /**
     * Get the full back document image data.
     *
     * @return A byte array containing the image data.
     */
    public byte[] getEncodedBackFullDocumentImage() {
        return (byte[]) getResultHolder().getObject("BackCzIDFullDocument.Image");
    }

    @Override
    public boolean isDocumentDataMatch() {
        // Defaults to false when the key is absent, so an unset value is reported as the two sides
        // not matching.
        return getResultHolder().getBoolean("documentBothSidesMatch", false);
    }

    @Override
    public String getTitle() {
        return "Czech ID Combined";
    }

    public static final Parcelable.Creator<CzechIDCombinedRecognitionResult> CREATOR
            = new Parcelable.Creator<CzechIDCombinedRecognitionResult>() {
        @Override
        public CzechIDCombinedRecognitionResult createFromParcel(Parcel in) {
            return new CzechIDCombinedRecognitionResult(in);
        }

        @Override
        public CzechIDCombinedRecognitionResult[] newArray(int size) {
            return new CzechIDCombinedRecognitionResult[size];
        }
    };

    /**
     * All state is restored by the base class, since this class adds no fields of its own.
     */
    private CzechIDCombinedRecognitionResult(Parcel in) {
        super(in);
    }
}
