package com.microblink.recognizers.blinkid.singapore.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings for the back side recognizer, with every flag held in the native object behind
 * nativeHandle rather than in Java fields.
 */
public class SingaporeIDBackRecognizerSettings extends RecognizerSettings {

    private static native long nativeConstruct();

    private static native void nativeSetExtractBloodGroup(long nativeContext, boolean extractBloodGroup);

    private static native boolean nativeShouldExtractBloodGroup(long nativeContext);

    private static native void nativeSetExtractDateOfIssue(long nativeContext, boolean extractDateOfIssue);

    private static native boolean nativeShouldExtractDateOfIssue(long nativeContext);

    private static native void nativeSetDisplayFullDocumentImage(long nativeContext, boolean displayFullDocumentImage);

    private static native boolean nativeShouldDisplayFullDocumentImage(long nativeContext);

    public SingaporeIDBackRecognizerSettings() {
        // The handle must exist before any setter or getter runs, since every accessor passes it
        // to native code.
        nativeHandle = nativeConstruct();
    }

    /**
     * Should blood group be extracted.
     *
     * @param extractBloodGroup if true, blood group will be extracted.
     */
    public void setExtractBloodGroup(boolean extractBloodGroup) {
        nativeSetExtractBloodGroup(nativeHandle, extractBloodGroup);
    }

    /**
     * Should blood group be extracted.
     */
    public boolean shouldExtractBloodGroup() {
        return nativeShouldExtractBloodGroup(nativeHandle);
    }

    /**
     * Should date of document issue be extracted from Singapore ID card back side.
     *
     * @param extractDateOfIssue if true, date of document issue will be extracted.
     */
    public void setExtractDateOfIssue(boolean extractDateOfIssue) {
        nativeSetExtractDateOfIssue(nativeHandle, extractDateOfIssue);
    }

    /**
     * Should date of document issue be extracted from Singapore ID card back side.
     */
    public boolean shouldExtractDateOfIssue() {
        return nativeShouldExtractDateOfIssue(nativeHandle);
    }


    /**
     * Should Singapore ID back image be displayed in result.
     *
     * @param displayFullDocumentImage if true, full document image will be returned.
     */
    public void setDisplayFullDocumentImage(boolean displayFullDocumentImage) {
        nativeSetDisplayFullDocumentImage(nativeHandle, displayFullDocumentImage);
    }

    /**
     * Should Singapore ID back image be displayed in result.
     */
    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage(nativeHandle);
    }

    /**
     * Name under which the back full document image is stored; it matches the prefix of
     * "BackSingaporeIDFullDocument.Image" read by the combined result.
     */
    public static final String FULL_DOCUMENT_IMAGE_NAME = "BackSingaporeIDFullDocument";

    // writes the native settings into parcel, one byte per flag
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The byte order here is the parcel format: blood group, date of issue, then full document
        // image. The parcel constructor reads in the same order, so changing one without the other
        // swaps the flags.
        dest.writeByte(nativeShouldExtractBloodGroup(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldExtractDateOfIssue(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldDisplayFullDocumentImage(nativeHandle) ? (byte) 1 : 0);
    }

    // private constructor used while creating object from parcel
    // reads the flags in the order written by writeToParcel
    private SingaporeIDBackRecognizerSettings(Parcel parcel) {
        // A fresh native object is built first so the restored flags have a handle to be written
        // into.
        nativeHandle = nativeConstruct();
        // Only a byte equal to 1 means true; any other value restores the flag as false.
        nativeSetExtractBloodGroup(nativeHandle, parcel.readByte() == 1);
        nativeSetExtractDateOfIssue(nativeHandle, parcel.readByte() == 1);
        nativeSetDisplayFullDocumentImage(nativeHandle, parcel.readByte() == 1);
    }

    public static final Parcelable.Creator<SingaporeIDBackRecognizerSettings> CREATOR = new Parcelable.Creator<SingaporeIDBackRecognizerSettings>() {
        @Override
        public SingaporeIDBackRecognizerSettings createFromParcel(Parcel source) {
            return new SingaporeIDBackRecognizerSettings(source);
        }

        @Override
        public SingaporeIDBackRecognizerSettings[] newArray(int size) {
            return new SingaporeIDBackRecognizerSettings[size];
        }
    };

}
