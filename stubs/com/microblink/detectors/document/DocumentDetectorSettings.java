/* Stand-in for the scanning SDK's DocumentDetectorSettings (the SDK is not served); added for the document scanning module. */
package com.microblink.detectors.document;

import android.os.Parcel;

import com.microblink.detectors.DetectorSettings;

/**
 * Settings of the detector that finds document outlines (edge detection).
 */
public class DocumentDetectorSettings extends DetectorSettings {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
