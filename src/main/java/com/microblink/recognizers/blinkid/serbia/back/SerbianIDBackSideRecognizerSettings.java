package com.microblink.recognizers.blinkid.serbia.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings for Serbian ID back side extraction; its only option, full document image display, is
 * held in the native object behind nativeHandle.
 */
public class SerbianIDBackSideRecognizerSettings extends RecognizerSettings {

    /**
     * Name under which the full document image is returned when setDisplayFullDocumentImage is
     * enabled.
     */
    public static final String FULL_DOCUMENT_IMAGE = "BackSrbIDFullDocument";

    /**
     * Construct the settings object for Serbia ID back side extraction.
     */
    public SerbianIDBackSideRecognizerSettings() {
        super();
        nativeHandle = nativeConstruct();
    }

    private static native long nativeConstruct();

    private static native void nativeSetDisplayFullDocumentImage(long nativeHandle, boolean displayFullDocumentImage);

    private native static boolean nativeShouldDisplayFullDocumentImage(long nativeHandle);
    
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
     * Writes a single byte, 1 for true and 0 for false, which the Parcel constructor reads back in
     * the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (nativeShouldDisplayFullDocumentImage(nativeHandle) ? 1 : 0));
    }
    
    /**
     * Creates a new native object before the flag is restored, since the handle is not carried in
     * the parcel. Any byte other than 1 restores the option as false.
     */
    private SerbianIDBackSideRecognizerSettings(Parcel parcel) {
        nativeHandle = nativeConstruct();
        nativeSetDisplayFullDocumentImage(nativeHandle, parcel.readByte() == 1);
    }

    public static final Parcelable.Creator<SerbianIDBackSideRecognizerSettings> CREATOR = new Parcelable.Creator<SerbianIDBackSideRecognizerSettings>() {
        public SerbianIDBackSideRecognizerSettings createFromParcel(Parcel source) {
            return new SerbianIDBackSideRecognizerSettings(source);
        }

        public SerbianIDBackSideRecognizerSettings[] newArray(int size) {
            return new SerbianIDBackSideRecognizerSettings[size];
        }
    };
}
