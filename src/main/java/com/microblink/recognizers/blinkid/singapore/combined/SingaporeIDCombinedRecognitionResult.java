package com.microblink.recognizers.blinkid.singapore.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.blinkid.CombinedRecognitionResult;
import com.microblink.results.date.DateResult;

import java.util.Date;

/**
 * Result that merges data from both sides of a Singapore ID, read by key from the result holder
 * rather than by parser group.
 */
public class SingaporeIDCombinedRecognitionResult extends BaseRecognitionResult implements CombinedRecognitionResult {

    public SingaporeIDCombinedRecognitionResult(long nativeContext, boolean didMatchClassFilter,
                                                boolean didMatchWhitelist) {
        super(nativeContext, didMatchClassFilter, didMatchWhitelist);
    }

    /**
     * @return holder's full name
     */
    public String getName() {
        return getResultHolder().getString("SingaporeIDCombinedName");
    }

    /**
     * @return singapore ID card number
     */
    public String getCardNumber() {
        return getResultHolder().getString("SingaporeIDCombinedCardNumber");
    }

    /**
     * @return holder's sex
     */
    public String getSex() {
        return getResultHolder().getString("SingaporeIDCombinedSex");
    }

    /**
     * @return holder's race
     */
    public String getRace() {
        return getResultHolder().getString("SingaporeIDCombinedRace");
    }

    /**
     * @return date of birth
     */
    public Date getDateOfBirth() {
        // The date is held as a DateResult, and null is returned when the key is absent instead of
        // failing on unwrapping.
        DateResult dateResult = (DateResult) getResultHolder().getObject("SingaporeIDCombinedDateOfBirth");
        if (dateResult != null) {
            return dateResult.getDate();
        }
        return null;
    }

    /**
     * @return holder's address
     */
    public String getAddress() {
        return getResultHolder().getString("SingaporeIDCombinedAddress");
    }

    /**
     * @return holder's country of birth
     */
    public String getCountryOfBirth() {
        return getResultHolder().getString("SingaporeIDCombinedCountryOfBirth");
    }

    /**
     * @return date of issue of document back side
     */
    public Date getDocumentDateOfIssue() {
        DateResult dateResult = (DateResult) getResultHolder().getObject("SingaporeIDCombinedDateOfIssue");
        if (dateResult != null) {
            return dateResult.getDate();
        }
        return null;
    }

    /**
     * @return holder's blood group
     */
    public String getBloodGroup() {
        return getResultHolder().getString("SingaporeIDCombinedBloodGroup");
    }

    /**
     * @return encoded face image
     */
    public byte[] getEncodedFaceImage() {
        // Image keys are the image names from the combined settings followed by ".Image", so
        // renaming a constant there breaks these lookups.
        return (byte[]) getResultHolder().getObject("Face.Image");
    }

    /**
     * @return encoded full document image of the front side
     */
    public byte[] getEncodedFrontFullDocumentImage() {
        return (byte[]) getResultHolder().getObject("FrontSingaporeIDFullDocument.Image");
    }

    /**
     * @return encoded full document image of the back side
     */
    public byte[] getEncodedBackFullDocumentImage() {
        return (byte[]) getResultHolder().getObject("BackSingaporeIDFullDocument.Image");
    }

    /**
     * @return whether data from both sides of the document matches
     */
    @Override
    public boolean isDocumentDataMatch() {
        // Defaults to false when the key is missing, so a result without a match check reports the
        // sides as not matching.
        return getResultHolder().getBoolean("documentBothSidesMatch", false);
    }

    @Override
    public String getTitle() {
        return "Singapore ID Combined";
    }

    // private constructor used while creating object from parcel
    private SingaporeIDCombinedRecognitionResult(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<SingaporeIDCombinedRecognitionResult> CREATOR = new Parcelable.Creator<SingaporeIDCombinedRecognitionResult>() {
        @Override
        public SingaporeIDCombinedRecognitionResult createFromParcel(Parcel source) {
            return new SingaporeIDCombinedRecognitionResult(source);
        }

        @Override
        public SingaporeIDCombinedRecognitionResult[] newArray(int size) {
            return new SingaporeIDCombinedRecognitionResult[size];
        }
    };

}
