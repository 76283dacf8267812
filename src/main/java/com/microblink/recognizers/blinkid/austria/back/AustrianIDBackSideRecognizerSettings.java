package com.microblink.recognizers.blinkid.austria.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

public class AustrianIDBackSideRecognizerSettings extends RecognizerSettings {

    /**
     * String key for getting document's full image on the scanning result.
     * To enable it for this recognizer, call
     * {@link AustrianIDBackSideRecognizerSettings#setDisplayFullDocumentImage} method with <b>true</b> parameter.
     */
    public static final String FULL_DOCUMENT_IMAGE = "BackAustriaIDFullDocument";

    private static native long nativeConstruct();

    private static native void nativeSetDisplayFullDocumentImage(long nativeContext, boolean enabled);

    private static native boolean nativeShouldDisplayFullDocumentImage(long nativeContext);

    public AustrianIDBackSideRecognizerSettings() {
        // Each instance constructs its own native settings object, and every accessor passes this
        // pointer.
        nativePointer = nativeConstruct();
    }

    /**
     * If set to true, document's full image will appear on the scanning result.
     *
     * @param shouldDisplayFullDocumentImage should document's full image be displayed on scanning result
     */
    public void setDisplayFullDocumentImage(boolean shouldDisplayFullDocumentImage) {
        nativeSetDisplayFullDocumentImage(nativePointer, shouldDisplayFullDocumentImage);
    }

    /**
     * Does this recognizer return document's full image on its scanning result.
     * For more info, see {@link AustrianIDBackSideRecognizerSettings#setDisplayFullDocumentImage}.
     *
     * @return whether document's full image will be displayed on scanning result.
     */
    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage(nativePointer);
    }


    /****************************************************
     *             Parcelable implementation            *
     ****************************************************/
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the full-image flag is written, as one byte; createFromParcel must read exactly
        // that single byte.
        dest.writeByte(nativeShouldDisplayFullDocumentImage(nativePointer) ? (byte) 1 : 0);
    }

    public static final Parcelable.Creator<AustrianIDBackSideRecognizerSettings> CREATOR =
            new Parcelable.Creator<AustrianIDBackSideRecognizerSettings>() {

                @Override
                public AustrianIDBackSideRecognizerSettings createFromParcel(
                        Parcel source) {
                    return new AustrianIDBackSideRecognizerSettings(source);
                }

                @Override
                public AustrianIDBackSideRecognizerSettings[] newArray(int size) {
                    return new AustrianIDBackSideRecognizerSettings[size];
                }
            };

    private AustrianIDBackSideRecognizerSettings(Parcel source) {
        // A new native object is built instead of reusing the sender's pointer, because native
        // pointers are not carried in the parcel. Only the full-image flag is restored.
        nativePointer = nativeConstruct();
        // Reads the byte written by writeToParcel; 1 means enabled and any other value means
        // disabled.
        nativeSetDisplayFullDocumentImage(nativePointer, source.readByte() == 1);
    }
}
