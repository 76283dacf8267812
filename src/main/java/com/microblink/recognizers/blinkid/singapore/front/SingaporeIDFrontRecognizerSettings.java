/*
 * Holds the Singapore ID front options in a native object whose handle, created by
 * nativeConstruct, is kept in the inherited nativeContext. Every getter and setter is a thin call
 * that passes that handle to a static native method, so no option is stored on the Java side. Six
 * boolean options, four about which fields to extract and two about which images to show, are
 * parceled as one byte each. The parcel constructor and writeToParcel must list them in the same
 * order, or values land on the wrong option.
 */
package com.microblink.recognizers.blinkid.singapore.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

public class SingaporeIDFrontRecognizerSettings extends RecognizerSettings {

    public static final String PORTRAIT_IMAGE_NAME = "Face";
    public static final String FULL_DOCUMENT_IMAGE_NAME = "FrontSingaporeIDFullDocument";

    /**
     * Every instance, including one rebuilt from a parcel, gets its own native object here before
     * any option is set.
     */
    public SingaporeIDFrontRecognizerSettings() {
        nativeContext = nativeConstruct();
    }
    
    /**
     * Writes straight into the native object with no Java copy, so shouldExtractRace reads back
     * whatever the native side keeps.
     */
    public void setExtractRace(boolean extractRace) {
        nativeSetExtractRace(nativeContext, extractRace);
    }

    public boolean shouldExtractRace() {
        return nativeShouldExtractRace(nativeContext);
    }

    public void setExtractDateOfBirth(boolean extractDateOfBirth) {
        nativeSetExtractDateOfBirth(nativeContext, extractDateOfBirth);
    }

    public boolean shouldExtractDateOfBirth() {
        return nativeShouldExtractDateOfBirth(nativeContext);
    }

    public void setExtractSex(boolean extractSex) {
        nativeSetExtractSex(nativeContext, extractSex);
    }

    public boolean shouldExtractSex() {
        return nativeShouldExtractSex(nativeContext);
    }

    public void setExtractCountryOfBirth(boolean extractCountryOfBirth) {
        nativeSetExtractCountryOfBirth(nativeContext, extractCountryOfBirth);
    }

    public boolean shouldExtractCountryOfBirth() {
        return nativeShouldExtractCountryOfBirth(nativeContext);
    }

    public void setDisplayPortraitImage(boolean displayPortraitImage) {
        nativeSetDisplayPortraitImage(nativeContext, displayPortraitImage);
    }

    public boolean shouldDisplayPortraitImage() {
        return nativeShouldDisplayPortraitImage(nativeContext);
    }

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
    private SingaporeIDFrontRecognizerSettings(Parcel in) {
        // Must run first so nativeContext holds a fresh native object before the six setters below
        // use it.
        this();
        // Reads in the order race, date of birth, sex, country of birth, portrait, full document,
        // matching writeToParcel; a byte of 1 means true and any other value, such as 0, means
        // false.
        nativeSetExtractRace(nativeContext, in.readByte() == 1);
        nativeSetExtractDateOfBirth(nativeContext, in.readByte() == 1);
        nativeSetExtractSex(nativeContext, in.readByte() == 1);
        nativeSetExtractCountryOfBirth(nativeContext, in.readByte() == 1);
        nativeSetDisplayPortraitImage(nativeContext, in.readByte() == 1);
        nativeSetDisplayFullDocumentImage(nativeContext, in.readByte() == 1);
    }

    /**
     * Creator of singapore id front recognizer settings
     */
    public static final Parcelable.Creator<SingaporeIDFrontRecognizerSettings> CREATOR = new Parcelable.Creator<SingaporeIDFrontRecognizerSettings>() {
        @Override
        public SingaporeIDFrontRecognizerSettings createFromParcel(Parcel parcel) {
            return new SingaporeIDFrontRecognizerSettings(parcel);
        }

        @Override
        public SingaporeIDFrontRecognizerSettings[] newArray(int i) {
            return new SingaporeIDFrontRecognizerSettings[i];
        }
    };

    /**
     * Writes the structure of this settings in provided parcel
     * @param parcel destination parcel
     * @param i flags for writing
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Reads each option from the native object and writes 1 for true and 0 for false; for
        // example, with only race and sex enabled the parcel holds 1, 0, 1, 0, 0, 0.
        parcel.writeByte(nativeShouldExtractRace(nativeContext) ? (byte) 1 : 0);
        parcel.writeByte(nativeShouldExtractDateOfBirth(nativeContext) ? (byte) 1 : 0);
        parcel.writeByte(nativeShouldExtractSex(nativeContext) ? (byte) 1 : 0);
        parcel.writeByte(nativeShouldExtractCountryOfBirth(nativeContext) ? (byte) 1 : 0);
        parcel.writeByte(nativeShouldDisplayPortraitImage(nativeContext) ? (byte) 1 : 0);
        parcel.writeByte(nativeShouldDisplayFullDocumentImage(nativeContext) ? (byte) 1 : 0);
    }

    /**
     * Creates the native settings object and returns its handle as a long; each native method
     * below takes that handle as its first argument.
     */
    private static native long nativeConstruct();

    private static native void nativeSetExtractRace(long nativeContext, boolean extractRace);

    private static native boolean nativeShouldExtractRace(long nativeContext);

    private static native void nativeSetExtractDateOfBirth(long nativeContext, boolean extractDateOfBirth);

    private static native boolean nativeShouldExtractDateOfBirth(long nativeContext);

    private static native void nativeSetExtractSex(long nativeContext, boolean extractSex);

    private static native boolean nativeShouldExtractSex(long nativeContext);

    private static native void nativeSetExtractCountryOfBirth(long nativeContext, boolean extractCountryOfBirth);

    private static native boolean nativeShouldExtractCountryOfBirth(long nativeContext);

    private static native void nativeSetDisplayPortraitImage(long nativeContext, boolean displayPortraitImage);

    private static native boolean nativeShouldDisplayPortraitImage(long nativeContext);

    private static native void nativeSetDisplayFullDocumentImage(long nativeContext, boolean displayFullDocumentImage);

    private static native boolean nativeShouldDisplayFullDocumentImage(long nativeContext);

}
