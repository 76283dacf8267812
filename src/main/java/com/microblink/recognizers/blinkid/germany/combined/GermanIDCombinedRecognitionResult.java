package com.microblink.recognizers.blinkid.germany.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.blinkid.CombinedRecognitionResult;
import com.microblink.results.date.DateResult;

import java.util.Date;

/**
 * Class holding all data that was scanned from the German ID.
 */
public class GermanIDCombinedRecognitionResult extends BaseRecognitionResult implements CombinedRecognitionResult {

    /**
     * Restores a result written to a parcel. It is used by CREATOR.
     */
    GermanIDCombinedRecognitionResult(Parcel in) {
        super(in);
    }

    /**
     * Creates new object.
     *
     * @param nativeContext Recognition result context
     * @param owned         Whether this object controls context lifetime
     */
    public GermanIDCombinedRecognitionResult(long nativeContext, boolean owned, boolean dirtyBuffer) {
        super(nativeContext, owned, dirtyBuffer);
    }

    /**
     * Returns the first name
     *
     * @return The first name
     */
    public String getFirstName() {
        // Text fields are read by key from the result holder. Each key must match the name the
        // native side uses, spelled exactly as it stands here.
        return getResultHolder().getString("GermanCombinedFirstName");
    }

    /**
     * Returns the last name
     *
     * @return The last name
     */
    public String getLastName() {
        return getResultHolder().getString("GermanCombinedLastName");
    }

    public String getIdentityCardNumber() {
        return getResultHolder().getString("GermanCombinedDocumenNumber");
    }

    public String getSex() {
        return getResultHolder().getString("GermanCombinedSex");
    }

    public String getNationality() {
        return getResultHolder().getString("GermanCombinedNationality");
    }

    public Date getDateOfBirth() {
        // Dates are stored as DateResult objects. When the entry is absent, null is returned
        // instead of a Date.
        DateResult dobResult = (DateResult) getResultHolder().getObject("GermanCombinedDateOfBirth");
        if (dobResult != null) {
            return dobResult.getDate();
        }
        return null;
    }

    public Date getDocumentDateOfExpiry() {
        DateResult docResult = (DateResult)getResultHolder().getObject("GermanCombinedDateOfExpiry");
        if (docResult != null) {
            return docResult.getDate();
        }
        return null;
    }

    public String getAddress() {
        return getResultHolder().getString("GermanCombinedAddress");
    }

    public String getIssuingAuthority() {
        return getResultHolder().getString("GermanCombinedAuthority");
    }

    public Date getDocumentDateOfIssue() {
        DateResult docIssue = (DateResult)getResultHolder().getObject("GermanCombinedDateOfIssue");
        if (docIssue != null) {
            return docIssue.getDate();
        }
        return null;
    }

    public String getPlaceOfBirth() {
        return getResultHolder().getString("GermanCombinedPlaceOfBirth");
    }

    public String getHeight() {
        return getResultHolder().getString("GermanCombinedHeight");
    }

    public String getEyeColor() {
        return getResultHolder().getString("GermanCombinedEyeColor");
    }

    public boolean isMRZVerified() {
        // Returns false when the native side stored no verification flag.
        return getResultHolder().getBoolean("GermanCombinedMrtdVerified", false);
    }

    // IMAGE FIELDS

    /**
     * Method for the front face image.
     *
     * Note: In order of this field to be filled, {@link GermanIDCombinedRecognizerSettings#setReturnFaceImage(boolean)} must be set to true.
     * @return front face image (encoded).
     */
    public byte[] getEncodedFrontFaceImage() {
        // Image keys are the image names from GermanIDCombinedRecognizerSettings followed by
        // ".Image". For example, FACE_IMAGE_NAME_FRONT "FrontDeIDFace" is stored under
        // "FrontDeIDFace.Image".
        return (byte[]) getResultHolder().getObject("FrontDeIDFace.Image");
    }

    /**
     * Method that returns encoded front signature image.
     *
     * Note: In order of this field to be filled, {@link GermanIDCombinedRecognizerSettings#setReturnSignatureImage(boolean)} must be set to true.
     * @return front signature image (encoded).
     */
    public byte[] getEncodedFrontSignatureImage() {
        return (byte[]) getResultHolder().getObject("FrontDeIDSignature.Image");
    }


    /**
     * Passport images are filled only when a passport was scanned. Old-document images are filled
     * only for the old document type.
     */
    public byte[] getEncodedPassportFaceImage() {
        return (byte[]) getResultHolder().getObject("GermanPassportFace.Image");
    }

    public byte[] getEncodedPassportSignatureImage() {
        return (byte[]) getResultHolder().getObject("GermanPassportSignature.Image");
    }

    public byte[] getEncodedOldFaceImage() {
        return (byte[]) getResultHolder().getObject("OldDeIDFace.Image");
    }

    public byte[] getEncodedOldSignatureImage() {
        return (byte[]) getResultHolder().getObject("OldDeIDSignature.Image");
    }

    public byte[] getEncodedFrontFullDocumentImage() {
        return (byte[]) getResultHolder().getObject("FrontDeIDFullDocument.Image");
    }

    public byte[] getEncodedBackFullDocumentImage() {
        return (byte[]) getResultHolder().getObject("BackDeIDFullDocument.Image");
    }

    /**
     *
     * @return byte[] containing the encoded full document image of the old document.
     */
    public byte[] getEncodedOldFullDocumentImage() {
        return (byte[]) getResultHolder().getObject("OldDeIDFullDocument.Image");
    }

    /**
     *
     * @return byte[] containing the encoded full document image of the passport.
     */
    public byte[] getEncodedPassportFullDocumentImage() {
        return (byte[]) getResultHolder().getObject("GermanPassportFullDocument.Image");
    }


    @Override
    public boolean isDocumentDataMatch() {
        // Defaults to false when no match result was stored, so a missing value reads as "sides do
        // not match".
        return getResultHolder().getBoolean("documentBothSidesMatch", false);
    }

    /**
     * Lets the result be passed between components via Parcel.
     */
    public static final Parcelable.Creator<GermanIDCombinedRecognitionResult> CREATOR = new Parcelable.Creator<GermanIDCombinedRecognitionResult>() {
        @Override
        public GermanIDCombinedRecognitionResult createFromParcel(Parcel in) {
            return new GermanIDCombinedRecognitionResult(in);
        }

        @Override
        public GermanIDCombinedRecognitionResult[] newArray(int size) {
            return new GermanIDCombinedRecognitionResult[size];
        }
    };

    @Override
    public String getTitle() {
        return "German ID Combined";
    }
}
