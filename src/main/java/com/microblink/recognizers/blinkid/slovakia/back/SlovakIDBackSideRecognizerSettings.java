/*
 * Holds the single Slovak ID back side option, whether to show the full document image, in a
 * native object whose handle lives in the inherited nativeContext. The getter and setter pass that
 * handle to static native methods, and the option is parceled as one byte, 1 for true and 0 for
 * false.
 */
package com.microblink.recognizers.blinkid.slovakia.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

public class SlovakIDBackSideRecognizerSettings extends RecognizerSettings {

    public SlovakIDBackSideRecognizerSettings() {
        // Each instance, including one rebuilt from a parcel, gets its own native object here.
        nativeContext = nativeConstruct();
    }

    public static final String FULL_DOCUMENT_IMAGE = "BackSvkIDFullDocument";

    public void setDisplayFullDocumentImage(boolean displayFullDocumentImage) {
        nativeSetDisplayFullDocumentImage(nativeContext, displayFullDocumentImage);
    }

    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage(nativeContext);
    }

    /**
     * Private Transferable constructor
     * @param in parcel from which we read
     */
    private SlovakIDBackSideRecognizerSettings(Parcel in) {
        // Runs first so a native object exists before the flag read from the parcel is applied to
        // it.
        this();
        nativeSetDisplayFullDocumentImage(nativeContext, in.readByte() == 1);
    }

    /**
     * Creator of slovak id back side recognizer settings
     */
    public static final Parcelable.Creator<SlovakIDBackSideRecognizerSettings> CREATOR = new Parcelable.Creator<SlovakIDBackSideRecognizerSettings>() {
        @Override
        public SlovakIDBackSideRecognizerSettings createFromParcel(Parcel parcel) {
            return new SlovakIDBackSideRecognizerSettings(parcel);
        }

        @Override
        public SlovakIDBackSideRecognizerSettings[] newArray(int i) {
            return new SlovakIDBackSideRecognizerSettings[i];
        }
    };

    /**
     * Writes the structure of this settings in provided parcel
     * @param parcel destination parcel
     * @param i flags for writing
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes exactly one byte, matching the single readByte in the parcel constructor; any
        // byte other than 1 reads back as false.
        parcel.writeByte(nativeShouldDisplayFullDocumentImage(nativeContext) ? (byte) 1 : 0);
    }

    private static native long nativeConstruct();

    private static native void nativeSetDisplayFullDocumentImage(long nativeContext, boolean displayFullDocumentImage);

    private static native boolean nativeShouldDisplayFullDocumentImage(long nativeContext);

}
