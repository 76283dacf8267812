package com.microblink.recognizers.blinkid.romania.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings for Romanian ID front side extraction; every option lives in the native object behind
 * nativeHandle, not in Java fields.
 */
public class RomanianIDFrontSideRecognizerSettings extends RecognizerSettings {

    /**
     * Name under which the face image is returned when setDisplayFaceImage is enabled.
     */
    public static final String FACE_IMAGE_NAME = "Face";
    /**
     * Name under which the full document image is returned when setDisplayFullDocumentImage is
     * enabled.
     */
    public static final String FULL_DOCUMENT_IMAGE = "FrontRomanianIDFullDocument";

    /**
     * Construct the settings object for Romania ID front side extraction.
     */
    public RomanianIDFrontSideRecognizerSettings() {
        super();
        // Every getter and setter passes this handle, so it must be set before any of them is
        // called.
        nativeHandle = nativeConstruct();
    }

    private static native long nativeConstruct();

    private static native void nativeSetExtractLastName(long nativeHandle, boolean extractLastName);

    private native static boolean nativeShouldExtractLastName(long nativeHandle);

    private static native void nativeSetExtractFirstName(long nativeHandle, boolean extractFirstName);

    private native static boolean nativeShouldExtractFirstName(long nativeHandle);

    private static native void nativeSetExtractPlaceOfBirth(long nativeHandle, boolean extractPlaceOfBirth);

    private native static boolean nativeShouldExtractPlaceOfBirth(long nativeHandle);

    private static native void nativeSetExtractAddress(long nativeHandle, boolean extractAddress);

    private native static boolean nativeShouldExtractAddress(long nativeHandle);

    private static native void nativeSetExtractIssuedBy(long nativeHandle, boolean extractIssuedBy);

    private native static boolean nativeShouldExtractIssuedBy(long nativeHandle);

    private static native void nativeSetExtractValidFrom(long nativeHandle, boolean extractValidFrom);

    private native static boolean nativeShouldExtractValidFrom(long nativeHandle);

    private static native void nativeSetExtractValidUntil(long nativeHandle, boolean extractValidUntil);

    private native static boolean nativeShouldExtractValidUntil(long nativeHandle);

    private static native void nativeSetExtractSex(long nativeHandle, boolean extractSex);

    private native static boolean nativeShouldExtractSex(long nativeHandle);

    private static native void nativeSetDisplayFaceImage(long nativeHandle, boolean displayFaceImage);

    private native static boolean nativeShouldDisplayFaceImage(long nativeHandle);

    private static native void nativeSetDisplayFullDocumentImage(long nativeHandle, boolean displayFullDocumentImage);

    private native static boolean nativeShouldDisplayFullDocumentImage(long nativeHandle);

    /**
     * Should the recognizer extract Romanian ID last name
     *
     * @param shouldExtract
     *            true if the recognizer should extract Romanian ID last name, false if not
     */
    public void setExtractLastName(boolean shouldExtract) {
        nativeSetExtractLastName(nativeHandle, shouldExtract);
    }

    /**
     * Should the recognizer extract Romanian ID last name
     *
     * @return true if the recognizer should extract Romanian ID last name, false if not
     */
    public boolean shouldExtractLastName() {
        return nativeShouldExtractLastName(nativeHandle);
    }

    /**
     * Should the recognizer extract Romanian ID first name
     *
     * @param shouldExtract
     *            true if the recognizer should extract Romanian ID first name, false if not
     */
    public void setExtractFirstName(boolean shouldExtract) {
        nativeSetExtractFirstName(nativeHandle, shouldExtract);
    }

    /**
     * Should the recognizer extract Romanian ID first name
     *
     * @return true if the recognizer should extract Romanian ID first name, false if not
     */
    public boolean shouldExtractFirstName() {
        return nativeShouldExtractFirstName(nativeHandle);
    }

    /**
     * Should the recognizer extract Romanian ID place of birth
     *
     * @param shouldExtract
     *            true if the recognizer should extract Romanian ID place of birth, false if not
     */
    public void setExtractPlaceOfBirth(boolean shouldExtract) {
        nativeSetExtractPlaceOfBirth(nativeHandle, shouldExtract);
    }

    /**
     * Should the recognizer extract Romanian ID place of birth
     *
     * @return true if the recognizer should extract Romanian ID place of birth, false if not
     */
    public boolean shouldExtractPlaceOfBirth() {
        return nativeShouldExtractPlaceOfBirth(nativeHandle);
    }

    /**
     * Should the recognizer extract Romanian ID address
     *
     * @param shouldExtract
     *            true if the recognizer should extract Romanian ID address, false if not
     */
    public void setExtractAddress(boolean shouldExtract) {
        nativeSetExtractAddress(nativeHandle, shouldExtract);
    }

    /**
     * Should the recognizer extract Romanian ID address
     *
     * @return true if the recognizer should extract Romanian ID address, false if not
     */
    public boolean shouldExtractAddress() {
        return nativeShouldExtractAddress(nativeHandle);
    }

    /**
     * Should the recognizer extract Romanian ID Issued by
     *
     * @param shouldExtract
     *            true if the recognizer should extract Romanian ID Issued by, false if not
     */
    public void setExtractIssuedBy(boolean shouldExtract) {
        nativeSetExtractIssuedBy(nativeHandle, shouldExtract);
    }

    /**
     * Should the recognizer extract Romanian ID Issued by
     *
     * @return true if the recognizer should extract Romanian ID Issued by, false if not
     */
    public boolean shouldExtractIssuedBy() {
        return nativeShouldExtractIssuedBy(nativeHandle);
    }

    /**
     * Should the recognizer extract Romanian valid from
     *
     * @param shouldExtract
     *            true if the recognizer should extract Romanian valid from, false if not
     */
    public void setExtractValidFrom(boolean shouldExtract) {
        nativeSetExtractValidFrom(nativeHandle, shouldExtract);
    }

    /**
     * Should the recognizer extract Romanian valid from
     *
     * @return true if the recognizer should extract Romanian valid from, false if not
     */
    public boolean shouldExtractValidFrom() {
        return nativeShouldExtractValidFrom(nativeHandle);
    }

    /**
     * Should the recognizer extract Romanian valid until
     *
     * @param shouldExtract
     *            true if the recognizer should extract Romanian valid until, false if not
     */
    public void setExtractValidUntil(boolean shouldExtract) {
        nativeSetExtractValidUntil(nativeHandle, shouldExtract);
    }

    /**
     * Should the recognizer extract Romanian valid until
     *
     * @return true if the recognizer should extract Romanian valid until, false if not
     */
    public boolean shouldExtractValidUntil() {
        return nativeShouldExtractValidUntil(nativeHandle);
    }

    /**
     * Should the recognizer extract the Romanian ID sex
     *
     * @param shouldExtract
     *            true if the recognizer should extract the Romanian ID sex, false if not
     */
    public void setExtractSex(boolean shouldExtract) {
        nativeSetExtractSex(nativeHandle, shouldExtract);
    }

    /**
     * Should the recognizer extract the Romanian ID sex
     *
     * @return true if the recognizer should extract the Romanian ID sex, false if not
     */
    public boolean shouldExtractSex() {
        return nativeShouldExtractSex(nativeHandle);
    }
    
    /**
     * Should the recognizer attempt to extract the image of Romanian ID face
     *
     * @param shouldExtract
     *            true if the recognizer should extract the image of Romanian ID face, false if not
     */
    public void setDisplayFaceImage(boolean shouldExtract) {
        nativeSetDisplayFaceImage(nativeHandle, shouldExtract);
    }

    /**
     * Should the recognizer attempt to extract the image of Romanian ID face
     *
     * @return true if the recognizer should extract the image of Romanian ID face, false if not
     */
    public boolean shouldDisplayFaceImage() {
        return nativeShouldDisplayFaceImage(nativeHandle);
    }
    
    /**
     * Should the recognizer attempt to extract the image of full document image
     *
     * @param shouldExtract
     *            true if the recognizer should extract the image of full document image, false if not
     */
    public void setDisplayFullDocumentImage(boolean shouldExtract) {
        nativeSetDisplayFullDocumentImage(nativeHandle, shouldExtract);
    }

    /**
     * Should the recognizer attempt to extract the image of full document image
     *
     * @return true if the recognizer should extract the image of full document image, false if not
     */
    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage(nativeHandle);
    }

    /**
     * Writes one byte per option, 1 for true and 0 for false, in a fixed order that the Parcel
     * constructor reads back. Adding, removing or reordering a line here requires the same change
     * there, or every later flag lands on the wrong option.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing from the parent class is written, so none of its state survives the parcel.
        dest.writeByte((byte) (nativeShouldExtractLastName(nativeHandle) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractFirstName(nativeHandle) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractPlaceOfBirth(nativeHandle) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractAddress(nativeHandle) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractIssuedBy(nativeHandle) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractValidFrom(nativeHandle) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractValidUntil(nativeHandle) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractSex(nativeHandle) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldDisplayFaceImage(nativeHandle) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldDisplayFullDocumentImage(nativeHandle) ? 1 : 0));
    }
    
    /**
     * Builds a new native object with its defaults and then overwrites each option from the parcel
     * in the order writeToParcel used.
     */
    private RomanianIDFrontSideRecognizerSettings(Parcel parcel) {
        nativeHandle = nativeConstruct();
        // Only a byte equal to 1 counts as true; any other value gives false.
        nativeSetExtractLastName(nativeHandle, parcel.readByte() == 1);
        nativeSetExtractFirstName(nativeHandle, parcel.readByte() == 1);
        nativeSetExtractPlaceOfBirth(nativeHandle, parcel.readByte() == 1);
        nativeSetExtractAddress(nativeHandle, parcel.readByte() == 1);
        nativeSetExtractIssuedBy(nativeHandle, parcel.readByte() == 1);
        nativeSetExtractValidFrom(nativeHandle, parcel.readByte() == 1);
        nativeSetExtractValidUntil(nativeHandle, parcel.readByte() == 1);
        nativeSetExtractSex(nativeHandle, parcel.readByte() == 1);
        // The two image options come last, matching the last two bytes written.
        nativeSetDisplayFaceImage(nativeHandle, parcel.readByte() == 1);
        nativeSetDisplayFullDocumentImage(nativeHandle, parcel.readByte() == 1);
    }

    /**
     * Required by Parcelable so Android can recreate the settings from a Parcel.
     */
    public static final Parcelable.Creator<RomanianIDFrontSideRecognizerSettings> CREATOR = new Parcelable.Creator<RomanianIDFrontSideRecognizerSettings>() {
        public RomanianIDFrontSideRecognizerSettings createFromParcel(Parcel source) {
            return new RomanianIDFrontSideRecognizerSettings(source);
        }

        public RomanianIDFrontSideRecognizerSettings[] newArray(int size) {
            return new RomanianIDFrontSideRecognizerSettings[size];
        }
    };
}
