/* Stand-in for the scanning SDK's EUDLRecognitionResult (the SDK is not served). */
package com.microblink.recognizers.blinkid.eudl;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.results.date.DateResult;

import java.util.Date;

/**
 * Result of reading a European driving licence.
 */
public class EUDLRecognitionResult extends BaseRecognitionResult {

    public static final Parcelable.Creator<EUDLRecognitionResult> CREATOR = new Parcelable.Creator<EUDLRecognitionResult>() {
        @Override
        public EUDLRecognitionResult createFromParcel(Parcel in) {
            return new EUDLRecognitionResult(in);
        }

        @Override
        public EUDLRecognitionResult[] newArray(int size) {
            return new EUDLRecognitionResult[size];
        }
    };

    public EUDLRecognitionResult(long nativeContext, boolean owner, boolean temporary) {
        super(nativeContext, owner, temporary);
    }

    protected EUDLRecognitionResult(Parcel in) {
        super(in);
    }

    public String getFirstName() {
        return getResultHolder().getString("FirstName");
    }

    public String getLastName() {
        return getResultHolder().getString("LastName");
    }

    public String getDriverNumber() {
        return getResultHolder().getString("DriverNumber");
    }

    public String getAddress() {
        return getResultHolder().getString("Address");
    }

    /**
     * @return the date of birth, or null when the licence gave none
     */
    public Date getDateOfBirth() {
        return getDate("DateOfBirth");
    }

    /**
     * @return the expiry date, or null when the licence gave none
     */
    public Date getDocumentExpiryDate() {
        return getDate("DocumentExpiryDate");
    }

    private Date getDate(String key) {
        DateResult date = (DateResult) getResultHolder().getObject(key);
        return date == null ? null : date.getDate();
    }
}
