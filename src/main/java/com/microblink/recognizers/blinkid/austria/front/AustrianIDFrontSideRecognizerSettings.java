/*
 * Holds the options of a recognizer for the front side of an Austrian ID, with three flags
 * deciding whether the face, signature and full-document images are displayed. As in the combined
 * settings, each flag lives in a native object created in the constructor; accessors forward
 * nativeHandle to static native methods. A Parcel carries the flags as three bytes, written and
 * read in the same order. The FULL_DOCUMENT_IMAGE key has the same value as the combined settings'
 * FULL_DOCUMENT_IMAGE_FRONT.
 */
package com.microblink.recognizers.blinkid.austria.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

public class AustrianIDFrontSideRecognizerSettings extends RecognizerSettings {

    /**
     * Creates each copy through the private Parcel constructor, which allocates its own native
     * object.
     */
    public static final Parcelable.Creator<AustrianIDFrontSideRecognizerSettings> CREATOR = new Parcelable.Creator<AustrianIDFrontSideRecognizerSettings>() {

        @Override
        public AustrianIDFrontSideRecognizerSettings createFromParcel(Parcel source) {
            return new AustrianIDFrontSideRecognizerSettings(source);
        }

        @Override
        public AustrianIDFrontSideRecognizerSettings[] newArray(int size) {
            return new AustrianIDFrontSideRecognizerSettings[size];
        }
    };

    /**
     * Key for face image name that can be used to obtain image data from {@link com.microblink.results.image.Image}.
     */
    public static final String FACE_IMAGE_NAME = "Face";

    /**
     * Key for signature image name that can be used to obtain image data from {@link com.microblink.results.image.Image}.
     */
    public static final String SIGNATURE_IMAGE_NAME = "Signature";



    /**
     * Key for full document images that can be used to obtain image data from {@link com.microblink.results.image.Image}.
     */
    public static final String FULL_DOCUMENT_IMAGE = "FrontAustriaIDFullDocument";

    /**
     * Allocates the native settings object; all accessors below depend on the handle stored here.
     */
    public AustrianIDFrontSideRecognizerSettings() {
        nativeHandle = nativeConstruct();
    }

    /**
     * The value is written straight to native code and is not cached in Java, so
     * shouldDisplayFaceImage always reports what the native object holds.
     */
    public void setDisplayFaceImage(boolean displayFaceImage) {
        nativeSetDisplayFaceImage(nativeHandle, displayFaceImage);
    }

    public boolean shouldDisplayFaceImage() {
        return nativeShouldDisplayFaceImage(nativeHandle);
    }



    public void setDisplaySignatureImage(boolean displaySignatureImage) {
        nativeSetDisplaySignatureImage(nativeHandle, displaySignatureImage);
    }

    public boolean shouldDisplaySignatureImage() {
        return nativeShouldDisplaySignatureImage(nativeHandle);
    }



    /**
     * Controls the image named by FULL_DOCUMENT_IMAGE.
     */
    public void setDisplayFullDocumentImage(boolean displayFullDocumentImage) {
        nativeSetDisplayFullDocumentImage(nativeHandle, displayFullDocumentImage);
    }

    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage(nativeHandle);
    }

    /**********************************************************************
     * PRIVATE INTERFACE
     **********************************************************************/

    private AustrianIDFrontSideRecognizerSettings(Parcel in) {
        // The handle is not read from the parcel; a fresh native object receives the restored
        // flags.
        nativeHandle = nativeConstruct();
        // Order is face, signature, full document, matching writeToParcel. Only a byte equal to 1
        // becomes true, so 0 or any other value restores false.
        nativeSetDisplayFaceImage(nativeHandle, in.readByte() == 1);
        nativeSetDisplaySignatureImage(nativeHandle, in.readByte() == 1);
        nativeSetDisplayFullDocumentImage(nativeHandle, in.readByte() == 1);
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        // Three bytes are written, one per display flag. For example, face and full document
        // enabled with signature disabled gives 1,0,1.
        destination.writeByte(nativeShouldDisplayFaceImage(nativeHandle) ? (byte) 1 : (byte) 0);
        destination.writeByte(nativeShouldDisplaySignatureImage(nativeHandle) ? (byte) 1 : (byte) 0);
        destination.writeByte(nativeShouldDisplayFullDocumentImage(nativeHandle) ? (byte) 1 : (byte) 0);
    }

    /******************************
     NATIVE METHODS
     ******************************/

    private static native long nativeConstruct();

    /**
     * Static native methods receive the handle as an argument, because no native state is bound to
     * the Java object itself.
     */
    private static native void nativeSetDisplayFaceImage(long nativeContext, boolean displayFaceImage);

    private static native boolean nativeShouldDisplayFaceImage(long nativeContext);

    private static native void nativeSetDisplaySignatureImage(long nativeContext, boolean displaySignatureImage);

    private static native boolean nativeShouldDisplaySignatureImage(long nativeContext);

    private static native void nativeSetDisplayFullDocumentImage(long nativeContext, boolean displayFullDocumentImage);

    private static native boolean nativeShouldDisplayFullDocumentImage(long nativeContext);

}
