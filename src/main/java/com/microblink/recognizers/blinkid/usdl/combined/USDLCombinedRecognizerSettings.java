/*
 * Keeps the USDL combined recognizer options in a native object reached through the inherited
 * nativeHandle: whether the face and front full-document images are returned, and whether each is
 * encoded. Public accessors forward to static natives with that handle. writeToParcel and the
 * private Parcel constructor move the four flags through a Parcel as bytes.
 */
package com.microblink.recognizers.blinkid.usdl.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;

/**
 * Settings object that encapsulates USDL combined recognition options.
 */
public class USDLCombinedRecognizerSettings extends CombinedRecognizerSettings {

    /**
     * These natives are declared in a different order than the parcel uses. The parcel order is
     * fixed by writeToParcel and the Parcel constructor, not by this list.
     */
    private static native long nativeConstruct();
    private static native void nativeSetReturnFaceImage(long nativeHandle, boolean shouldReturn);
    private static native boolean nativeShouldReturnFaceImage(long nativeHandle);
    private static native void nativeSetEncodeFaceImage(long nativeHandle, boolean shouldEncode);
    private static native boolean nativeShouldEncodeFaceImage(long nativeHandle);
    private static native void nativeSetReturnFullDocumentImage(long nativeHandle, boolean shouldReturn);
    private static native boolean nativeShouldReturnFullDocumentImage(long nativeHandle);
    private static native void nativeSetEncodeFullDocumentImage(long nativeHandle, boolean shouldEncode);
    private static native boolean nativeShouldEncodeFullDocumentImage(long nativeHandle);

    public static final String FACE_IMAGE_NAME = "Face";
    public static final String FULL_DOCUMENT_IMAGE_FRONT = "DocumentFaceFullDocument";

    public static final Parcelable.Creator<USDLCombinedRecognizerSettings> CREATOR = new Parcelable.Creator<USDLCombinedRecognizerSettings>() {
        @Override
        public USDLCombinedRecognizerSettings createFromParcel(Parcel source) {
            return new USDLCombinedRecognizerSettings(source);
        }

        @Override
        public USDLCombinedRecognizerSettings[] newArray(int size) {
            return new USDLCombinedRecognizerSettings[size];
        }
    };

    /**
     * Make new default settings for USDL Combined recognizer
     */
    public USDLCombinedRecognizerSettings() {
        // Flag defaults come from nativeConstruct, since this constructor sets none of them.
        nativeHandle = nativeConstruct();
    }

    public void setReturnFaceImage(boolean shouldReturn) {
        nativeSetReturnFaceImage(nativeHandle, shouldReturn);
    }

    public boolean shouldReturnFaceImage() {
        return nativeShouldReturnFaceImage(nativeHandle);
    }

    public void setEncodeFaceImage(boolean shouldEncode) {
        nativeSetEncodeFaceImage(nativeHandle, shouldEncode);
    }

    public boolean shouldEncodeFaceImage() {
        return nativeShouldEncodeFaceImage(nativeHandle);
    }

    public void setReturnFullDocumentImage(boolean shouldReturn) {
        nativeSetReturnFullDocumentImage(nativeHandle, shouldReturn);
    }

    public boolean shouldReturnFullDocumentImage() {
        return nativeShouldReturnFullDocumentImage(nativeHandle);
    }

    /**
     * Despite its shorter name, this sets the same encode flag that shouldEncodeFullDocumentImage
     * reads.
     */
    public void setEncodeFullDocumentImag(boolean shouldEncode) {
        nativeSetEncodeFullDocumentImage(nativeHandle, shouldEncode);
    }

    public boolean shouldEncodeFullDocumentImage() {
        return nativeShouldEncodeFullDocumentImage(nativeHandle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Bytes go in the order return face, return full document, encode face, encode full
        // document, and the Parcel constructor must read them in the same order. Returning only
        // the face image and encoding only the full document gives bytes 1,0,0,1.
        dest.writeByte(nativeShouldReturnFaceImage(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldReturnFullDocumentImage(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldEncodeFaceImage(nativeHandle) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldEncodeFullDocumentImage(nativeHandle) ? (byte) 1 : 0);
    }

    /**
     * Creates a new native object before replaying the bytes onto it, and each byte counts as true
     * only when it equals 1.
     */
    private USDLCombinedRecognizerSettings(Parcel in) {
        nativeHandle =  nativeConstruct();
        nativeSetReturnFaceImage(nativeHandle, in.readByte() == 1);
        nativeSetReturnFullDocumentImage(nativeHandle, in.readByte() == 1);
        nativeSetEncodeFaceImage(nativeHandle, in.readByte() == 1);
        nativeSetEncodeFullDocumentImage(nativeHandle, in.readByte() == 1);
    }
}
