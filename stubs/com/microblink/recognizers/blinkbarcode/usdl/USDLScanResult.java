/* Stand-in for the scanning SDK's USDLScanResult (the SDK is not served). */
package com.microblink.recognizers.blinkbarcode.usdl;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;

/**
 * Result of reading the barcode of a US driving licence.
 */
public class USDLScanResult extends BaseRecognitionResult {

    public static final Parcelable.Creator<USDLScanResult> CREATOR = new Parcelable.Creator<USDLScanResult>() {
        @Override
        public USDLScanResult createFromParcel(Parcel in) {
            return new USDLScanResult(in);
        }

        @Override
        public USDLScanResult[] newArray(int size) {
            return new USDLScanResult[size];
        }
    };

    public USDLScanResult(long nativeContext, boolean owner, boolean temporary) {
        super(nativeContext, owner, temporary);
    }

    protected USDLScanResult(Parcel in) {
        super(in);
    }

    /*
     * The barcode's fields as printed in it; the dates stay in the barcode's own format.
     */

    public String getFirstName() {
        return getResultHolder().getString("FirstName");
    }

    public String getLastName() {
        return getResultHolder().getString("LastName");
    }

    public String getLicenseNumber() {
        return getResultHolder().getString("LicenseNumber");
    }

    public String getAddress() {
        return getResultHolder().getString("Address");
    }

    public String getDateOfBirth() {
        return getResultHolder().getString("DateOfBirth");
    }

    public String getDateOfExpiry() {
        return getResultHolder().getString("DateOfExpiry");
    }
}
