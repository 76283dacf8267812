package com.microblink.recognizers.blinkid.slovakia.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.BlinkOCRRecognitionResult;

import java.util.Date;

/**
 * Result of the Slovak ID front side recognition.
 */
public class SlovakIDFrontSideRecognitionResult extends BlinkOCRRecognitionResult {

    /**
     * The native context handle and both flags go unchanged to the base result; ownership and
     * lifetime of the native object are decided there.
     */
    public SlovakIDFrontSideRecognitionResult(long nativeContext, boolean takeOwnership, boolean temporary) {
        super(nativeContext, takeOwnership, temporary);
    }

    @Override
    public String getTitle() {
        return "Slovak ID Front Side";
    }

    /**
     * Get first name of the subject on the Slovak ID card if one was detected.
     * @return subject's first name or <code>null</code> if not detected.
     */
    public String getFirstName() {
        // Each field is looked up under two keys, a Slovak-specific one and a generic one; the
        // pair must stay in step with the names the native parser emits.
        return getParsedResult("SvkIDFirstName", "FirstName");
    }

    /**
     * Get last name of the subject on the Slovak ID card if one was detected.
     * @return subject's last name or <code>null</code> if not detected.
     */
    public String getLastName() {
        return getParsedResult("SvkIDLastName", "LastName");
    }

    /**
     * Get identity card number of the Slovak ID card if one was detected.
     * @return subject's identity card number or <code>null</code> if not detected.
     */
    public String getIdentityCardNumber() {
        return getParsedResult("SvkIDDocumentNumber", "DocumentNumber");
    }

    /**
     * Get sex of the subject on the Slovak ID card if one was detected.
     *
     * @return subject's sex or <code>null</code> if not detected.
     */
    public String getSex() {
        return getParsedResult("SvkIDSex", "Sex");
    }

    /**
     * Get nationality of the subject on the Slovak ID card if one was detected.
     * @return subject's nationality or <code>null</code> if not detected.
     */
    public String getNationality() {
        return getParsedResult("SvkIDNationality", "Nationality");
    }

    /**
     * Get the issuing authority of the Slovak ID card if one was detected.
     * @return subject's the issuing authority or <code>null</code> if not detected.
     */
    public String getIssuingAuthority() {
        return getParsedResult("SvkIDIssuedBy", "IssuedBy");
    }

    /**
     * Get personal number of the subject on the Slovak ID card if one was detected.
     * @return subject's personal number or <code>null</code> if not detected.
     */
    public String getPersonalNumber() {
        return getParsedResult("SvkIDPersonalNumber", "PersonalNumber");
    }

    /**
     * Get {@link Date} of birth of the subject on the Slovak ID card if one was detected.
     * @return subject's {@link Date} of birth or <code>null</code> if not detected.
     */
    public Date getDateOfBirth() {
        // The cast assumes the stored object for this key is a Date; any other type makes the cast
        // throw ClassCastException rather than return null.
        return (Date) getSpecificParsedResult("SvkIDDateOfBirth", "DateOfBirth");
    }

    /**
     * Get {@link Date} of issue on the Slovak ID card if one was detected.
     * @return {@link Date} of issue or <code>null</code> if not detected.
     */
    public Date getDateOfIssue() {
        // Same cast assumption as the date of birth: the value under these keys must be a Date or
        // absent.
        return (Date) getSpecificParsedResult("SvkIDDateOfIssue", "DateOfIssue");
    }

    /**
     * Get date of expiry of the subject on the Slovak ID card if one was detected.
     * @return date of expiry of subject or <code>null</code> if not detected.
     */
    public Date getDateOfExpiry() {
        // Same cast assumption: the value under these keys must be a Date or absent.
        return (Date) getSpecificParsedResult("SvkIDDateOfExpiry", "DateOfExpiry");
    }

    // -----------------
    // Parcelable part
    // -----------------
    public static final Parcelable.Creator<SlovakIDFrontSideRecognitionResult> CREATOR = new Creator<SlovakIDFrontSideRecognitionResult>() {
        @Override
        public SlovakIDFrontSideRecognitionResult createFromParcel(Parcel source) {
            return new SlovakIDFrontSideRecognitionResult(source);
        }

        @Override
        public SlovakIDFrontSideRecognitionResult[] newArray(int size) {
            return new SlovakIDFrontSideRecognitionResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All state is restored by the base class, so this must read exactly what the base
     * writeToParcel wrote.
     */
    private SlovakIDFrontSideRecognitionResult(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing extra is written here; adding fields would need a matching read in the Parcel
        // constructor, in the same order.
        super.writeToParcel(dest, flags);
    }

}
