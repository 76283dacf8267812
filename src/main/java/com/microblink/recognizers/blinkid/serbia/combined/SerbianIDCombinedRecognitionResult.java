package com.microblink.recognizers.blinkid.serbia.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.blinkid.CombinedRecognitionResult;
import com.microblink.results.date.DateResult;

import java.util.Date;

/**
 * Result of the combined front-and-back Serbian ID recognizer. All values are read from the result
 * holder by fixed string keys, so each key must match the one the recognizer writes.
 */
public class SerbianIDCombinedRecognitionResult extends BaseRecognitionResult implements CombinedRecognitionResult {

    @Override
    public String getTitle() {
        return "Serbian ID Combined";
    }

    /**
     * Returns the full Document number of the Serbian ID Card.
     * @return document number of the Serbian id card.
     */
    public String getIdentityCardNumber() {
        // Returns whatever the holder stores under this key. No parsing or validation happens
        // here.
        return getResultHolder().getString("SrbIDCombinedDocumentNumber");
    }

    /**
     * Returns the date of expiry of the document.
     * @return date of expiry, or null if not available.
     */
    public Date getDocumentDateOfExpiry() {
        // The holder stores a DateResult, not a Date. The cast fails if a different type is stored
        // under this key, and a missing entry yields null.
        DateResult dr = (DateResult) getResultHolder().getObject("SrbIDCombinedDateOfExpiry");
        return dr != null ? dr.getDate() : null;
    }

    /**
     * Returns the date of issue of the document.
     * @return date of issue, or null if not available.
     */
    public Date getDocumentDateOfIssue() {
        DateResult dr = (DateResult) getResultHolder().getObject("SrbIDCombinedDateOfIssue");
        return dr != null ? dr.getDate() : null;
    }

    /**
     * Returns the date of birth of the document holder.
     * @return date of birth, or null if not available.
     */
    public Date getDocumentDateOfBirth() {
        DateResult dr = (DateResult) getResultHolder().getObject("SrbIDCombinedDateOfBirth");
        return dr != null ? dr.getDate() : null;
    }

    /**
     * Reads the JMBG field exactly as the holder stores it.
     */
    public String getJMBG(){
        return getResultHolder().getString("SrbIDCombinedJMBG");
    }

    public String getFirstName(){
        return getResultHolder().getString("SrbIDCombinedFirstName");
    }

    public String getLastName(){
        return getResultHolder().getString("SrbIDCombinedLastName");
    }

    public String getNationality(){
        return getResultHolder().getString("SrbIDCombinedNationality");
    }

    public String getIssuer(){
        return getResultHolder().getString("SrbIDCombinedIssuer");
    }

    public String getSex(){
        return getResultHolder().getString("SrbIDCombinedSex");
    }

    /**
     * Returns whether the MRZ data has been verified.
     * @return true if MRZ data has been successfully verified, false otherwise.
     */
    public boolean isMRZVerified() {
        // Note that the key says MRTD while the method says MRZ. The default false is returned
        // when the key is absent, so "not verified" and "no value" look the same.
        return getResultHolder().getBoolean("SrbIDCombinedMRTDVerified", false);
    }

    /**
     * Returns extracted encoded face image.
     * @return encoded image containing extracted face image from the document.
     */
    public byte[] getEncodedFaceImage() {
        // The key is the settings image name plus ".Image", e.g. "Face" gives "Face.Image".
        // Renaming FACE_IMAGE_NAME changes the key read here.
        return (byte[]) getResultHolder().getObject(SerbianIDCombinedRecognizerSettings.FACE_IMAGE_NAME + ".Image");
    }


    /**
     * Returns extracted encoded signature image.
     * @return encoded image containing extracted signature image from the document.
     */
    public byte[] getEncodedSignatureImage() {
        return (byte[]) getResultHolder().getObject(SerbianIDCombinedRecognizerSettings.SIGNATURE_IMAGE_NAME + ".Image");
    }

    /**
     * Returns encoded full document image of Serbian ID Card's front.
     * @return Encoded full document image of front side
     */
    public byte[] getEncodedFrontFullDocumentImage() {
        // The key is "FrontSrbIDFullDocument.Image". It is built from the settings constant, so
        // both classes must stay in step.
        return (byte[]) getResultHolder().getObject(SerbianIDCombinedRecognizerSettings.FULL_DOCUMENT_IMAGE_FRONT + ".Image");
    }

    /**
     * Returns encoded full document image of Serbian ID Card's back.
     * @return Encoded full document image of back side
     */
    public byte[] getEncodedBackFullDocumentImage() {
        return (byte[]) getResultHolder().getObject(SerbianIDCombinedRecognizerSettings.FULL_DOCUMENT_IMAGE_BACK + ".Image");
    }

    /**
     * Returns whether document has consistent front and back side data.
     * @return true if both sides' data are matching, false otherwise.
     */
    @Override
    public boolean isDocumentDataMatch() {
        // Unlike the other keys this one has no "SrbIDCombined" prefix. It defaults to false when
        // absent.
        return getResultHolder().getBoolean("documentBothSidesMatch", false);
    }

    /**
     * The ownership flags are passed unchanged to the base class, which decides who frees the
     * native result.
     */
    public SerbianIDCombinedRecognitionResult(long nativeContext, boolean moveOwnership,
                                              boolean temporaryResultHolderOwnership) {
        super(nativeContext, moveOwnership, temporaryResultHolderOwnership);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields of its own. Everything parceled is handled by the base class.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SerbianIDCombinedRecognitionResult> CREATOR = new Parcelable.Creator<SerbianIDCombinedRecognitionResult>() {
        public SerbianIDCombinedRecognitionResult createFromParcel(Parcel in) {
            return new SerbianIDCombinedRecognitionResult(in);
        }

        public SerbianIDCombinedRecognitionResult[] newArray(int size) {
            return new SerbianIDCombinedRecognitionResult[size];
        }
    };

    /**
     * Used only by CREATOR. It mirrors the base-class writeToParcel.
     */
    private SerbianIDCombinedRecognitionResult(Parcel in) {
        super(in);
    }

}
