package com.microblink.recognizers.blinkid.singapore.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;

/**
 * Settings for the combined front and back recognizer, with the return and encode flags for face
 * and full document images held in native code.
 */
public class SingaporeIDCombinedRecognizerSettings extends CombinedRecognizerSettings {

    private static native long nativeConstruct();

    private static native void nativeSetReturnFaceImage(long nativeContext, boolean returnFaceImage);

    private static native boolean nativeShouldReturnFaceImage(long nativeContext);

    private static native void nativeSetEncodeFaceImage(long nativeContext, boolean encodeFaceImage);

    private static native boolean nativeShouldEncodeFaceImage(long nativeContext);

    private static native void nativeSetReturnFullDocumentImage(long nativeContext, boolean returnFullDocumentImage);

    private static native boolean nativeShouldReturnFullDocumentImage(long nativeContext);

    private static native void nativeSetEncodeFullDocumentImage(long nativeContext, boolean encodeDocumentImage);

    private static native boolean nativeShouldEncodeFullDocumentImage(long nativeContext);

    public SingaporeIDCombinedRecognizerSettings() {
        nativeHandle = nativeConstruct();
    }

    /**
     * Should face image be returned?
     *
     * @param returnFaceImage if true, face image will be returned.
     */
    public void setReturnFaceImage(boolean returnFaceImage) {
        nativeSetReturnFaceImage(nativeHandle, returnFaceImage);
    }

    /**
     * should face image be returned?
     */
    public boolean shouldReturnFaceImage() {
        return nativeShouldReturnFaceImage(nativeHandle);
    }

    /**
     * Should face image be encoded?
     *
     * @param encodeFaceImage if true, face image will be encoded.
     */
    public void setEncodeFaceImage(boolean encodeFaceImage) {
        nativeSetEncodeFaceImage(nativeHandle, encodeFaceImage);
    }

    /**
     * Should face image be encoded?
     */
    public boolean shouldEncodeFaceImage() {
        return nativeShouldEncodeFaceImage(nativeHandle);
    }

    /**
     * Should document image be returned?
     *
     * @param returnFullDocumentImage if true, document image will be returned.
     */
    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
        nativeSetReturnFullDocumentImage(nativeHandle, returnFullDocumentImage);
    }

    /**
     * should document image be returned?
     */
    public boolean shouldReturnFullDocumentImage() {
        return nativeShouldReturnFullDocumentImage(nativeHandle);
    }

    /**
     * Should document image be encoded?
     *
     * @param encodeDocumentImag if true, document image will be encoded.
     */
    public void setEncodeFullDocumentImag(boolean encodeDocumentImag) {
        nativeSetEncodeFullDocumentImage(nativeHandle, encodeDocumentImag);
    }

    /**
     * Should document image be encoded?
     */
    public boolean shouldEncodeFullDocumentImage() {
        return nativeShouldEncodeFullDocumentImage(nativeHandle);
    }

    /**
     * These names form the prefixes of the ".Image" keys that the combined result reads.
     */
    public static final String FULL_DOCUMENT_IMAGE_BACK = "BackSingaporeIDFullDocument";
    public static final String FULL_DOCUMENT_IMAGE_FRONT = "FrontSingaporeIDFullDocument";
    public static final String FACE_IMAGE_NAME = "Face";

    // writes the native settings into parcel, one byte per flag
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is return face, return document, encode face, encode document. It
        // differs from the setter order, and the parcel constructor must read in exactly this
        // order.
        dest.writeByte(nativeShouldReturnFaceImage(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldReturnFullDocumentImage(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldEncodeFaceImage(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldEncodeFullDocumentImage(nativeHandle) ? (byte) 1 : 0);
    }

    // private constructor used while creating object from parcel
    // reads the flags in the order written by writeToParcel
    private SingaporeIDCombinedRecognizerSettings(Parcel parcel) {
        // A new native object is made before the flags are restored. Any setting not written above
        // comes back at the native default.
        nativeHandle = nativeConstruct();
        // A flag is restored as true only when its byte equals 1.
        nativeSetReturnFaceImage(nativeHandle, parcel.readByte() == 1);
        nativeSetReturnFullDocumentImage(nativeHandle, parcel.readByte() == 1);
        nativeSetEncodeFaceImage(nativeHandle, parcel.readByte() == 1);
        nativeSetEncodeFullDocumentImage(nativeHandle, parcel.readByte() == 1);
    }

    public static final Parcelable.Creator<SingaporeIDCombinedRecognizerSettings> CREATOR = new Parcelable.Creator<SingaporeIDCombinedRecognizerSettings>() {
        @Override
        public SingaporeIDCombinedRecognizerSettings createFromParcel(Parcel source) {
            return new SingaporeIDCombinedRecognizerSettings(source);
        }

        @Override
        public SingaporeIDCombinedRecognizerSettings[] newArray(int size) {
            return new SingaporeIDCombinedRecognizerSettings[size];
        }
    };

}
