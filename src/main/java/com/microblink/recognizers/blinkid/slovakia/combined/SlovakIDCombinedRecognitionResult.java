package com.microblink.recognizers.blinkid.slovakia.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.blinkid.CombinedRecognitionResult;
import com.microblink.results.date.DateResult;

import java.util.Date;

/**
 * Result that merges front and back of a Slovak ID; values are read by key directly from the
 * result holder, so key names must match exactly, including case.
 */
public class SlovakIDCombinedRecognitionResult extends BaseRecognitionResult implements CombinedRecognitionResult {

    private SlovakIDCombinedRecognitionResult(Parcel in) {
        super(in);
    }
    public SlovakIDCombinedRecognitionResult(long nativeContext,
                                                     boolean copied,
                                                     boolean nativeContextOwner) {
        super(nativeContext, copied, nativeContextOwner);
    }

    /**
     * @return first name
     */
    public String getFirstName() {
        return getResultHolder().getString("SvkIDCombinedFirstName");
    }

    /**
     * @return last name
     */
    public String getLastName() {
        return getResultHolder().getString("SvkIDCombinedLastName");
    }

    /**
     * @return document number
     */
    public String getIdentityCardNumber() {
        return getResultHolder().getString("SvkIDCombinedDocumentNumber");
    }

    /**
     * @return sex
     */
    public String getSex() {
        return getResultHolder().getString("SvkIDCombinedSex");
    }

    /**
     * @return nationality
     */
    public String getNationality() {
        return getResultHolder().getString("SvkIDCombinedNationality");
    }

    /**
     * @return date of birth
     */
    public Date getDateOfBirth() {
        // Dates are stored as DateResult; a missing key gives null rather than an exception, and
        // the same pattern is used for expiry and issue dates.
        DateResult dateResult = (DateResult) getResultHolder().getObject("SvkIDCombinedDateOfBirth");
        if(dateResult != null) {
            return dateResult.getDate();
        }
        return null;
    }

    /**
     * @return document date of expiry
     */
    public Date getDocumentDateOfExpiry() {
        DateResult dateResult = (DateResult) getResultHolder().getObject("SvkIDCombinedDateOfExpiry");
        if(dateResult != null) {
            return dateResult.getDate();
        }
        return null;
    }

    /**
     * @return full address
     */
    public String getAddress() {
        return getResultHolder().getString("SvkIDCombinedFullAddress");
    }

    /**
     * @return document authority
     */
    public String getIssuingAuthority() {
        return getResultHolder().getString("SvkIDCombinedIssuedBy");
    }

    /**
     * @return document issue date
     */
    public Date getDocumentDateOfIssue() {
        DateResult dateResult = (DateResult) getResultHolder().getObject("SvkIDCombinedDateOfIssue");
        if(dateResult != null) {
            return dateResult.getDate();
        }
        return null;
    }

    /**
     * @return personal identification number
     */
    public String getPersonalIdentificationNumber() {
        return getResultHolder().getString("SvkIDCombinedPIN");
    }

    /**
     * @return surname at birth
     */
    public String getSurnameAtBirth() {
        // This key is spelled SvkIdCombined with a lowercase d, unlike the other keys, and must be
        // kept as written for the lookup to match.
        return getResultHolder().getString("SvkIdCombinedSurnameAtBirth");
    }

    /**
     * @return special remarks
     */
    public String getSpecialRemarks() {
        return getResultHolder().getString("SvkIDCombinedSpecialRemarks");
    }

    /**
     * @return combined place of birth
     */
    public String getCombinedPlaceOfBirth() {
        return getResultHolder().getString("SvkIDCombinedPlaceOfBirth");
    }

    /**
     * @return true if document's MRZ is verified
     */
    public boolean isMRZVerified() {
        // Returns false when the key is missing, so false can mean either not verified or no value
        // stored.
        return getResultHolder().getBoolean("SvkIDCombinedMRTDVerified", false);
    }

    /**
     * @return the encoded portrait image of the document owner
     */
    public byte[] getEncodedFaceImage() {
        // Image keys are the image name from the combined settings followed by ".Image"; for
        // example "Face" becomes "Face.Image". Returns null when no encoded image is stored.
        return (byte[]) getResultHolder().getObject("Face.Image");
    }

    /**
     * @return the encoded signature image
     */
    public byte[] getEncodedSignatureImage() {
        return (byte[]) getResultHolder().getObject("Signature.Image");
    }

    /**
     * @return the encoded front full document image
     */
    public byte[] getEncodedFrontFullDocumentImage() {
        return (byte[]) getResultHolder().getObject("FrontSvkIDFullDocument.Image");
    }

    /**
     * @return the encoded back full document image
     */
    public byte[] getEncodedBackFullDocumentImage() {
        return (byte[]) getResultHolder().getObject("BackSvkIDFullDocument.Image");
    }

    /**
     * @return whether the data extracted from front and back sides of the document match.
     */
    @Override
    public boolean isDocumentDataMatch() {
        // Returns false when the key is missing, so a missing value reads the same as a mismatch.
        return getResultHolder().getBoolean("documentBothSidesMatch", false);
    }

    @Override
    public String getTitle() {
        return "Slovak ID Combined";
    }

    public static final Parcelable.Creator<SlovakIDCombinedRecognitionResult> CREATOR = new Parcelable.Creator<SlovakIDCombinedRecognitionResult>() {
        @Override
        public SlovakIDCombinedRecognitionResult createFromParcel(Parcel parcel) {
            return new SlovakIDCombinedRecognitionResult(parcel);
        }

        @Override
        public SlovakIDCombinedRecognitionResult[] newArray(int i) {
            return new SlovakIDCombinedRecognitionResult[i];
        }
    };

}
