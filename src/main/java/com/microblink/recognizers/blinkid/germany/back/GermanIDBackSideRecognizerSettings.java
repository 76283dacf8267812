package com.microblink.recognizers.blinkid.germany.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings for the German ID back side recognizer. All state lives in the native object behind
 * nativeHandle; this Java object keeps no copy.
 */
public class GermanIDBackSideRecognizerSettings extends RecognizerSettings {

    /** Name for returning full document image of the back side of the document */
    public static final String FULL_DOCUMENT_IMAGE = "BackDeIDFullDocument";


    /**
     * A new native object is created first, and then the single flag written by writeToParcel is
     * restored. This constructor must read exactly what writeToParcel writes, in the same order.
     */
    GermanIDBackSideRecognizerSettings(Parcel in) {
        nativeHandle = nativeConstruct();

        nativeSetDisplayFullDocumentImage(nativeHandle, in.readByte() == 1);
    }

    /**
     * A new native object starts with the native default for the full document image flag.
     */
    public GermanIDBackSideRecognizerSettings() {
        this.nativeHandle = nativeConstruct();
    }

    /** Sets whether full document image should be included in the recognition results.
     *
     * @param returnFullDocumentImage True if should return full document image
     */
    public void setDisplayFullDocumentImage(boolean returnFullDocumentImage) {
        nativeSetDisplayFullDocumentImage(nativeHandle, returnFullDocumentImage);
    }

    /** Returns whether full document image should be included in the recognition results.
     *
     * @return True if full document image should be returned
     */
    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage(nativeHandle);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flag is read back from the native object and written as one byte, 1 or 0. The parcel
        // constructor treats only 1 as true.
        out.writeByte(nativeShouldDisplayFullDocumentImage(nativeHandle) ? (byte) 1 : 0);
    }

    public static final Parcelable.Creator<GermanIDBackSideRecognizerSettings> CREATOR = new Parcelable.Creator<GermanIDBackSideRecognizerSettings>() {
        @Override
        public GermanIDBackSideRecognizerSettings createFromParcel(Parcel in) {
            return new GermanIDBackSideRecognizerSettings(in);
        }

        @Override
        public GermanIDBackSideRecognizerSettings[] newArray(int size) {
            return new GermanIDBackSideRecognizerSettings[size];
        }
    };

    private static native long nativeConstruct();
    private static native void nativeSetDisplayFullDocumentImage(long nativeHandle, boolean returnFullDocumentImage);
    private static native boolean nativeShouldDisplayFullDocumentImage(long nativeHandle);
}
