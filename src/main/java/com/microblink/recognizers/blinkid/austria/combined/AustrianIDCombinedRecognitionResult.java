package com.microblink.recognizers.blinkid.austria.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.blinkid.CombinedRecognitionResult;
import com.microblink.results.date.DateResult;

import java.util.Date;

/**
 * Result of {@link AustrianIDCombinedRecognizerSettings}
 * Contains following result data:
 * <ul>
 * <li>first name</li>
 * <li>last name</li>
 * <li>Identity card number</li>
 * <li>sex</li>
 * <li>date of birth {@link Date}</li>
 * <li>issuing authority</li>
 * <li>place of birth</li>
 * <li>principal residence at issuance</li>
 * <li>height</li>
 * <li>date of issuance {@link Date}</li>
 * <li>document date of expiry {@link Date}</li>
 * <p/>
 * <li>eye colour</li>
 * <li>MRZ confirms document validity</li>
 * <p/>
 * <li>encoded face image from front side of document</li>
 * <li>encoded signature from back side of document</li>
 * <li>encoded full front document image (if enabled)</li>
 * <li>encoded full back document image (if enabled)</li>
 * <p/>
 * <li>document data match (true if data from front and back side match)</li>
 * </ul>
 */
public class AustrianIDCombinedRecognitionResult extends BaseRecognitionResult implements CombinedRecognitionResult {

    /**********************************************************************
     * STATIC INITIALIZATION
     **********************************************************************/

    public static final Parcelable.Creator<AustrianIDCombinedRecognitionResult> CREATOR = new Parcelable.Creator<AustrianIDCombinedRecognitionResult>() {

        @Override
        public AustrianIDCombinedRecognitionResult createFromParcel(Parcel source) {
            return new AustrianIDCombinedRecognitionResult(source);
        }

        @Override
        public AustrianIDCombinedRecognitionResult[] newArray(int size) {
            return new AustrianIDCombinedRecognitionResult[size];
        }
    };

    /**********************************************************************
     * PUBLIC INTERFACE
     **********************************************************************/

    public AustrianIDCombinedRecognitionResult(long nativeContext, boolean wrapContent, boolean extenderContent) {
        // Wraps result data held behind the native context; all getters read through the base
        // class's result holder.
        super(nativeContext, wrapContent, extenderContent);
    }

    /**
     * Get first name from Austrian ID.
     *
     * @return first name from Austrian ID
     */
    public String getFirstName() {
        return getResultHolder().getString("AusIDCombinedFirstName");
    }

    /**
     * Get last name from Austrian ID.
     *
     * @return last name from Austrian ID
     */
    public String getLastName() {
        return getResultHolder().getString("AusIDCombinedLastName");
    }

    /**
     * Get Austrian ID number.
     *
     * @return Austrian ID number
     */
    public String getIdentityCardNumber() {
        return getResultHolder().getString("AusIDCombinedDocumentNumber");
    }

    /**
     * Get sex from Austrian ID.
     *
     * @return sex from Austrian ID
     */
    public String getSex() {
        return getResultHolder().getString("AusIDCombinedSex");
    }

    /**
     * Get date of birth from Austrian ID.
     *
     * @return date of birth from Austrian ID
     */
    public Date getDateOfBirth() {
        // The holder stores dates as DateResult objects, not as Date, so the value is unwrapped
        // here. A missing entry gives null rather than a default date.
        final DateResult dateResult = (DateResult) getResultHolder().getObject("AusIDCombinedDateOfBirth");
        if (dateResult == null) {
            return null;
        }
        return dateResult.getDate();
    }

    /**
     * Get issuing authority from Austrian ID.
     *
     * @return issuing authority from Austrian ID
     */
    public String getIssuingAuthority() {
        return getResultHolder().getString("AusIDCombinedIssuingAuthority");
    }

    /**
     * Get place of birth from Austrian ID.
     *
     * @return place of birth from Austrian ID
     */
    public String getPlaceOfBirth() {
        return getResultHolder().getString("AusIDCombinedPlaceOfBirth");
    }

    /**
     * Get principal residence at issuance from Austrian ID.
     *
     * @return principal residence at issuance from Austrian ID
     */
    public String getPrincipalResidenceAtIssuance() {
        return getResultHolder().getString("AusIDCombinedPrincipalResidence");
    }

    /**
     * Get height from Austrian ID. If height was not found on Austrian ID, this method will return 0.
     *
     * @return height from Austrian ID
     */
    public int getHeight() {
        // Height arrives as text with a two-character suffix that is cut off before parsing; text
        // that then fails to parse gives 0, the same as a missing value, so 0 cannot tell "absent"
        // from "unreadable".
        String heightString = getResultHolder().getString("AusIDCombinedHeight");
        if (heightString != null) {
            try {
                // Drops the last two characters, then trims, then parses. For example, "175 cm"
                // becomes "175 " and then "175", so 175 is returned.
                return Integer.parseInt(heightString.substring(0, heightString.length() - 2).trim());
            } catch (NumberFormatException e) {
                return 0;
            } catch (StringIndexOutOfBoundsException e) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Get date of issuance from Austrian ID.
     *
     * @return date of issuance from Austrian ID
     */
    public Date getDateOfIssuance() {
        // Same unwrapping as for the date of birth: a missing entry yields null.
        final DateResult dateResult = (DateResult) getResultHolder().getObject("AusIDCombinedDateOfIssuance");
        if (dateResult == null) {
            return null;
        }
        return dateResult.getDate();
    }

    /**
     * Get document date of expiry from Austrian ID.
     *
     * @return document date of expiry from Austrian ID
     */
    public Date getDocumentDateOfExpiry() {
        // Same unwrapping as for the date of birth: a missing entry yields null.
        final DateResult dateResult = (DateResult) getResultHolder().getObject("AusIDCombinedDateOfExpiry");
        if (dateResult == null) {
            return null;
        }
        return dateResult.getDate();
    }

    /**
     * Get eye colour from Austrian ID.
     *
     * @return color of the eyes of person on Austrian ID
     */
    public String getEyeColour() {
        return getResultHolder().getString("AusIDCombinedEyeColour");
    }

    /**
     * Check if MRZ verifies the document validity.
     *
     * @return true if MRZ validates document validity, else false.
     */
    public boolean isMRZVerified() {
        // Defaults to false when the key is absent, so an unreadable MRZ and a failed check look
        // the same to the caller.
        return getResultHolder().getBoolean("AusIDCombinedMRTDVerified", false);
    }

    /**
     * Get encoded face image on Austrian ID.
     *
     * @return byte array containing JPEG image of face extracted from the document
     */
    public byte[] getEncodedFaceImage() {
        // The key is the settings' FACE_IMAGE_NAME plus ".Image", so renaming that constant means
        // changing this key too. The value is null when no face image was stored.
        return (byte[]) getResultHolder().getObject("Face.Image");
    }

    /**
     * Get encoded signature image on Austrian ID.
     *
     * @return byte array containing JPEG image of signature extracted from the document
     */
    public byte[] getEncodedSignatureImage() {
        // The key is SIGNATURE_IMAGE_NAME plus ".Image" and must stay in step with the settings
        // constant.
        return (byte[]) getResultHolder().getObject("Signature.Image");
    }

    /**
     * Get encoded full document image front.
     *
     * @return byte array containing JPEG image of the full front side of document
     */
    public byte[] getEncodedFrontFullDocumentImage() {
        // The key is FULL_DOCUMENT_IMAGE_FRONT plus ".Image". The value is null unless full
        // document images were enabled in the settings.
        return (byte[]) getResultHolder().getObject("FrontAustriaIDFullDocument.Image");
    }

    /**
     * Get encoded full document image back.
     *
     * @return byte array containing JPEG image of the full back side of document
     */
    public byte[] getEncodedBackFullDocumentImage() {
        // The key is FULL_DOCUMENT_IMAGE_BACK plus ".Image". The value is null unless full
        // document images were enabled in the settings.
        return (byte[]) getResultHolder().getObject("BackAustriaIDFullDocument.Image");
    }

    /**
     * True if the data on the front and the back of the document match, false otherwise
     *
     * @return true if the data on the front and the back of the document match, false otherwise
     */
    @Override
    public boolean isDocumentDataMatch() {
        // Defaults to false when the key is absent, so a missing comparison reads as a mismatch.
        return getResultHolder().getBoolean("documentBothSidesMatch", false);
    }

    /**
     * Returns string with class name of the current result, for debugging purposes.
     *
     * @return class name of the current result, for debugging purposes.
     */
    @Override
    public String getTitle() {
        return "Austrian ID Combined";
    }

    /**********************************************************************
     * PRIVATE INTERFACE
     **********************************************************************/

    private AustrianIDCombinedRecognitionResult(Parcel in) {
        // Used only by CREATOR; the base class restores the result holder from the parcel.
        super(in);
    }
}
