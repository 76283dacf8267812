package com.microblink.recognizers.blinkid.slovenia.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.blinkid.CombinedRecognitionResult;
import com.microblink.results.date.DateResult;

import java.util.Date;

/**
 * Result of the combined Slovenian ID recognition.
 */
public class SlovenianIDCombinedRecognitionResult extends BaseRecognitionResult implements CombinedRecognitionResult {

    /**
     * Extends the base result directly, not an MRTD result, so all fields are read from the result
     * holder by single keys.
     */
    public SlovenianIDCombinedRecognitionResult(long nativeContext, boolean takeOwnership, boolean temporary) {
        super(nativeContext, takeOwnership, temporary);
    }

    @Override
    public String getTitle() {
        return "Slovenian ID Combined";
    }

    /**
     * Get first name of the subject on the Slovenian ID card if one was detected.
     * @return subject's first name or <code>null</code> if not detected.
     */
    public String getFirstName() {
        // Only one key is read per field, with no generic fallback as in the single-side results.
        return getResultHolder().getString( "SloIDCombinedFirstName" );
    }

    /**
     * Get last name of the subject on the Slovenian ID card if one was detected.
     * @return subject's last name or <code>null</code> if not detected.
     */
    public String getLastName() {
        return getResultHolder().getString( "SloIDCombinedLastName" );
    }

    /**
     * Get document number of the Slovenian ID card if one was detected.
     * @return subject's document number or <code>null</code> if not detected.
     */
    public String getIdentityCardNumber() {
        return getResultHolder().getString( "SloIDCombinedDocumentNumber" );
    }

    /**
     * Get sex of the subject on the Slovenian ID card if one was detected.
     *
     * @return subject's sex or <code>null</code> if not detected.
     */
    public String getSex() {
        return getResultHolder().getString("SloIDCombinedSex");
    }

    /**
     * Get citizenship of the subject on the Slovenian ID card if one was detected.
     * @return subject's citizenship or <code>null</code> if not detected.
     */
    public String getCitizenship() {
        return getResultHolder().getString("SloIDCombinedCitizenship");
    }

    /**
     * Get {@link Date} of birth of the subject on the Slovenian ID card if one was detected.
     * @return subject's {@link Date} of birth or <code>null</code> if not detected.
     */
    public Date getDateOfBirth() {
        // The stored object is a DateResult, not a Date; the null check keeps an absent value from
        // throwing and returns null instead.
        DateResult res = (DateResult) getResultHolder().getObject( "SloIDCombinedDateOfBirth" );
        return res != null ? res.getDate() : null;
    }

    /**
     * Get document date of expiry if one was detected.
     * @return document date of expiry or <code>null</code> if not detected.
     */
    public Date getDocumentDateOfExpiry() {
        DateResult res = (DateResult) getResultHolder().getObject("SloIDCombinedDateOfExpiry");
        return res != null ? res.getDate() : null;
    }

    /**
     * Get address of the subject on the Slovenian ID document if one was detected.
     * @return subject's address or <code>null</code> if not detected.
     */
    public String getAddress() {
        return getResultHolder().getString( "SloIDCombinedFullAddress" );
    }

    /**
     * Get issuing authority of the Slovenian ID card if one was detected.
     * @return subject's issuing authority or <code>null</code> if not detected.
     */
    public String getIssuingAuthority() {
        return getResultHolder().getString( "SloIDCombinedIssuedBy" );
    }

    /**
     * Get {@link Date} of issue on the Slovenian ID card if one was detected.
     * @return {@link Date} of issue or <code>null</code> if not detected.
     */
    public Date getDocumentDateOfIssue() {
        DateResult res = (DateResult) getResultHolder().getObject("SloIDCombinedDateOfIssue");
        return res != null ? res.getDate() : null;
    }

    /**
     * Get personal identification number of the subject on the Slovenian ID document if one was detected.
     * @return subject's personal identification number or <code>null</code> if not detected.
     */
    public String getPersonalIdentificationNumber() {
        return getResultHolder().getString( "SloIDCombinedPIN" );
    }

    /**
     * Check if MRZ is verified.
     * @return true if verified, false otherwise
     */
    public boolean isMRZVerified() {
        // Defaults to false when the key is absent, so a missing value reads as not verified.
        return getResultHolder().getBoolean("SloIDCombinedMRTDVerified", false);
    }

    /**
     * Get face image from document.
     * @return byte array representing encoded image or null if not found/not enabled.
     */
    public byte[] getEncodedFaceImage() {
        // The image key is the settings name plus ".Image", for example "Face.Image"; renaming the
        // constant in the settings changes the key read here.
        return (byte[]) getResultHolder().getObject(SlovenianIDCombinedRecognizerSettings.FACE_IMAGE_NAME + "." + "Image" );
    }

    /**
     * Get signature image from document.
     * @return byte array representing encoded image or null if not found/not enabled.
     */
    public byte[] getEncodedSignatureImage() {
        return (byte[]) getResultHolder().getObject(SlovenianIDCombinedRecognizerSettings.SIGNATURE_IMAGE_NAME + "." + "Image" );
    }

    /**
     * Get front full document image if one was detected.
     *
     * @return Byte array representing the full document image from document front side.
     */
    public byte[] getEncodedFrontFullDocumentImage() {
        // The key is "FrontSlovenianIDFullDocument.Image", built from the settings constant.
        return (byte[]) getResultHolder().getObject(SlovenianIDCombinedRecognizerSettings.FULL_DOCUMENT_IMAGE_FRONT + "." + "Image");
    }

    /**
     * Get back full document image if one was detected.
     *
     * @return Byte array representing the full document image from document back side.
     */
    public byte[] getEncodedBackFullDocumentImage() {
        // The key is "BackSlovenianIDFullDocument.Image", built from the settings constant.
        return (byte[]) getResultHolder().getObject(SlovenianIDCombinedRecognizerSettings.FULL_DOCUMENT_IMAGE_BACK + "." + "Image");
    }

    /**
     * Check whether document data from side 1 matches document data from side 2
     *
     * @return true if data matches, false otherwise
     */
    @Override
    public boolean isDocumentDataMatch() {
        // Defaults to false when the key is absent, so a missing comparison reads as a mismatch.
        return getResultHolder().getBoolean( "documentBothSidesMatch", false );
    }

    // -----------------
    // Parcelable part
    // -----------------
    public static final Parcelable.Creator<SlovenianIDCombinedRecognitionResult> CREATOR = new Parcelable.Creator<SlovenianIDCombinedRecognitionResult>() {
        @Override
        public SlovenianIDCombinedRecognitionResult createFromParcel(Parcel source) {
            return new SlovenianIDCombinedRecognitionResult(source);
        }

        @Override
        public SlovenianIDCombinedRecognitionResult[] newArray(int size) {
            return new SlovenianIDCombinedRecognitionResult[size];
        }
    };

    /**
     * Restores state through the base class only; no fields of this class are parcelled.
     */
    private SlovenianIDCombinedRecognitionResult(Parcel in) {
        super(in);
    }
}
