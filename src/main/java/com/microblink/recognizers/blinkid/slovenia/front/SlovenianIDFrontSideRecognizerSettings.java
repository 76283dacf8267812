/*
 * Holds the options for Slovenian ID front-side recognition in a native object addressed by the
 * inherited nativeHandle, with no Java-side copy of any flag. Every public setter and getter
 * forwards straight to a static native method and passes this instance's handle. To cross a
 * Parcel, writeToParcel reads the seven flags back from the native object and writes them as
 * bytes. The private Parcel constructor then builds a fresh native object and replays those bytes
 * in the same order.
 */
package com.microblink.recognizers.blinkid.slovenia.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * <p>
 * Settings object that encapsulates Slovenian ID recognition options.
 * </p>
 */
public class SlovenianIDFrontSideRecognizerSettings extends RecognizerSettings {

    /**
     * Rebuilds settings through the private Parcel constructor, so every unparceled instance owns
     * a new native object rather than sharing the sender's handle.
     */
    public static final Parcelable.Creator<SlovenianIDFrontSideRecognizerSettings> CREATOR = new Parcelable.Creator<SlovenianIDFrontSideRecognizerSettings>() {
        @Override
        public SlovenianIDFrontSideRecognizerSettings createFromParcel(Parcel source) {
            return new SlovenianIDFrontSideRecognizerSettings(source);
        }

        @Override
        public SlovenianIDFrontSideRecognizerSettings[] newArray(int size) {
            return new SlovenianIDFrontSideRecognizerSettings[size];
        }
    };

    public static final String FACE_IMAGE_NAME = "Face";
    public static final String SIGNATURE_IMAGE_NAME = "Signature";
    public static final String FULL_DOCUMENT_IMAGE = "FrontSlovenianIDFullDocument";

    /**
     * Make new, default settings for Slovenian ID front side recognizer
     */
    public SlovenianIDFrontSideRecognizerSettings() {
        // Each instance gets its own native object, and each flag starts at whatever
        // nativeConstruct sets, since no setter is called here.
        nativeHandle = nativeConstruct();
    }

    public void setExtractSex(boolean shouldExtract) {
        nativeSetExtractSex(nativeHandle, shouldExtract);
    }

    public boolean shouldExtractSex() {
        return nativeShouldExtractSex(nativeHandle);
    }

    public void setExtractNationality(boolean shouldExtract) {
        nativeSetExtractNationality(nativeHandle, shouldExtract);
    }

    public boolean shouldExtractNationality() {
        return nativeShouldExtractNationality(nativeHandle);
    }

    public void setExtractDateOfBirth(boolean shouldExtract) {
        nativeSetExtractDateOfBirth(nativeHandle, shouldExtract);
    }

    public boolean shouldExtractDateOfBirth() {
        return nativeShouldExtractDateOfBirth(nativeHandle);
    }

    public void setExtractDateOfExpiry(boolean shouldExtract) {
        nativeSetExtractDateOfExpiry(nativeHandle, shouldExtract);
    }

    public boolean shouldExtractDateOfExpiry() {
        return nativeShouldExtractDateOfExpiry(nativeHandle);
    }

    public void setDisplayFaceImage(boolean shouldDisplay) {
        nativeSetDisplayFaceImage(nativeHandle, shouldDisplay);
    }

    public boolean shouldDisplayFaceImage() {
        return nativeShouldDisplayFaceImage(nativeHandle);
    }

    public void setDisplaySignatureImage(boolean shouldDisplay) {
        nativeSetDisplaySignatureImage(nativeHandle, shouldDisplay);
    }

    public boolean shouldDisplaySignatureImage() {
        return nativeShouldDisplaySignatureImage(nativeHandle);
    }

    public void setDisplayFullDocumentImage(boolean shouldDisplay) {
        nativeSetDisplayFullDocumentImage(nativeHandle, shouldDisplay);
    }

    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage(nativeHandle);
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one byte per flag, 1 for true and 0 for false, in the order sex, nationality,
        // date of birth, date of expiry, face, signature, full document. The Parcel constructor
        // reads in this exact order, so moving or adding a line on one side without the other
        // shifts every later flag. For example, with only the face image displayed the seven bytes
        // are 0,0,0,0,1,0,0.
        dest.writeByte(nativeShouldExtractSex(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldExtractNationality(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldExtractDateOfBirth(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldExtractDateOfExpiry(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldDisplayFaceImage(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldDisplaySignatureImage(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldDisplayFullDocumentImage(nativeHandle) ? (byte) 1 : 0);
    }

    /**
     * Calls nativeConstruct first because each native setter below needs a valid handle to write
     * into.
     */
    private SlovenianIDFrontSideRecognizerSettings(Parcel in) {
        nativeHandle =  nativeConstruct();
        // Only a byte equal to 1 becomes true; 0 or any other value becomes false.
        nativeSetExtractSex(nativeHandle, in.readByte() == 1);
        nativeSetExtractNationality(nativeHandle, in.readByte() == 1);
        nativeSetExtractDateOfBirth(nativeHandle, in.readByte() == 1);
        nativeSetExtractDateOfExpiry(nativeHandle, in.readByte() == 1);
        nativeSetDisplayFaceImage(nativeHandle, in.readByte() == 1);
        nativeSetDisplaySignatureImage(nativeHandle, in.readByte() == 1);
        nativeSetDisplayFullDocumentImage(nativeHandle, in.readByte() == 1);
    }

    /**
     * These static natives take the handle as an argument instead of reading a field, so the
     * handle must be assigned before any of them is called, which both constructors do first.
     */
    private static native long nativeConstruct();
    private static native void nativeSetExtractSex(long nativeHandle, boolean shouldExtract);
    private static native boolean nativeShouldExtractSex(long nativeHandle);
    private static native void nativeSetExtractNationality(long nativeHandle, boolean shouldExtract);
    private static native boolean nativeShouldExtractNationality(long nativeHandle);
    private static native void nativeSetExtractDateOfBirth(long nativeHandle, boolean shouldExtract);
    private static native boolean nativeShouldExtractDateOfBirth(long nativeHandle);
    private static native void nativeSetExtractDateOfExpiry(long nativeHandle, boolean shouldExtract);
    private static native boolean nativeShouldExtractDateOfExpiry(long nativeHandle);
    private static native void nativeSetDisplayFaceImage(long nativeHandle, boolean shouldReturn);
    private static native boolean nativeShouldDisplayFaceImage(long nativeHandle);
    private static native void nativeSetDisplaySignatureImage(long nativeHandle, boolean shouldReturn);
    private static native boolean nativeShouldDisplaySignatureImage(long nativeHandle);
    private static native void nativeSetDisplayFullDocumentImage(long nativeHandle, boolean shouldReturn);
    private static native boolean nativeShouldDisplayFullDocumentImage(long nativeHandle);
}
