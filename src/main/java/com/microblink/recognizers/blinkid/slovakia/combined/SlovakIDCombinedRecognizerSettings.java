package com.microblink.recognizers.blinkid.slovakia.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;

/**
 * Settings for the combined Slovak ID recognizer; every option is kept in the native object behind
 * nativeContext.
 */
public class SlovakIDCombinedRecognizerSettings extends CombinedRecognizerSettings {

    /**
     * These names form the prefixes of the image keys read by the combined result, for example
     * "Signature" gives "Signature.Image", so changing one breaks the matching getter.
     */
    public static final String FACE_IMAGE_NAME = "Face";
    public static final String SIGNATURE_IMAGE_NAME = "Signature";
    public static final String FULL_DOCUMENT_IMAGE_FRONT = "FrontSvkIDFullDocument";
    public static final String FULL_DOCUMENT_IMAGE_BACK = "BackSvkIDFullDocument";

    public SlovakIDCombinedRecognizerSettings() {
        // Must run before any option is set or read, since every accessor passes nativeContext to
        // native code.
        nativeContext = nativeConstruct();
    }
    /**
     * Sets whether to return Face image from the document or not
     * @param returnFaceImage should return face image or not
     */
    public void setReturnFaceImage(boolean returnFaceImage) {
        nativeSetReturnFaceImage(nativeContext, returnFaceImage);
    }

    /**
     * Returns whether to return Face image from the document or not
     * @return whether to return face image or not
     */
    public boolean shouldReturnFaceImage() {
        return nativeShouldReturnFaceImage(nativeContext);
    }

    /**
     * Sets whether to encode cut-out Face image as an array of bytes or not
     * @param encodeFaceImage should encode face image or not
     */
    public void setEncodeFaceImage(boolean encodeFaceImage) {
        // Encoding turns the cut-out face image into a byte array; the combined result's encoded
        // face getter returns null when no such array is stored.
        nativeSetEncodeFaceImage(nativeContext, encodeFaceImage);
    }

    /**
     * Returns whether to encode cut-out Face image as an array of bytes or not
     * @return whether to encode face image or not
     */
    public boolean shouldEncodeFaceImage() {
        return nativeShouldEncodeFaceImage(nativeContext);
    }

    /**
     * Sets whether to return Signature image from the document or not
     * @param returnSignatureImage should return signature image or not
     */
    public void setReturnSignatureImage(boolean returnSignatureImage) {
        nativeSetReturnSignatureImage(nativeContext, returnSignatureImage);
    }

    /**
     * Returns whether to return Signature image from the document or not
     * @return whether to return signature image or not
     */
    public boolean shouldReturnSignatureImage() {
        return nativeShouldReturnSignatureImage(nativeContext);
    }

    /**
     * Sets whether to encode cut-out Signature image as an array of bytes or not
     * @param encodeSignatureImage should encode signature image or not
     */
    public void setEncodeSignatureImage(boolean encodeSignatureImage) {
        nativeSetEncodeSignatureImage(nativeContext, encodeSignatureImage);
    }

    /**
     * Returns whether to encode cut-out Signature image as an array of bytes or not
     * @return whether to encode signature image or not
     */
    public boolean shouldEncodeSignatureImage() {
        return nativeShouldEncodeSignatureImage(nativeContext);
    }

    /**
     * Sets whether to return the full document image.
     * @param returnFullDocumentImage should return full document image or not
     */
    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
        nativeSetReturnFullDocumentImage(nativeContext, returnFullDocumentImage);
    }

    /**
     * Returns whether to return the full document image.
     * @return whether to return full document image or not
     */
    public boolean shouldReturnFullDocumentImage() {
        return nativeShouldReturnFullDocumentImage(nativeContext);
    }

    /**
     * Sets whether to encode the full document image as an array of bytes or not.
     * @param encodeFullDocumentImage should encode full document image or not
     */
    public void setEncodeFullDocumentImag(boolean encodeFullDocumentImage) {
        // The public method name is spelled setEncodeFullDocumentImag, without a final e, and
        // callers must use it as spelled.
        nativeSetEncodeFullDocumentImage(nativeContext, encodeFullDocumentImage);
    }

    /**
     * Returns whether to encode the full document image as an array of bytes or not.
     * @return whether to encode full document image or not
     */
    public boolean shouldEncodeFullDocumentImage() {
        return nativeShouldEncodeFullDocumentImage(nativeContext);
    }

    /**
     * Private Transferable constructor
     * @param in parcel from which we read
     */
    private SlovakIDCombinedRecognizerSettings(Parcel in) {
        // Calls this() first so nativeContext exists before the six flags from the parcel are
        // applied.
        this();
        // Read order is return face, return signature, return full document, then encode face,
        // encode signature, encode full document; it differs from the order of the accessors above
        // and must stay identical to writeToParcel. Any byte other than 1 reads as false.
        nativeSetReturnFaceImage(nativeContext, in.readByte() == 1);
        nativeSetReturnSignatureImage(nativeContext, in.readByte() == 1);
        nativeSetReturnFullDocumentImage(nativeContext, in.readByte() == 1);
        nativeSetEncodeFaceImage(nativeContext, in.readByte() == 1);
        nativeSetEncodeSignatureImage(nativeContext, in.readByte() == 1);
        nativeSetEncodeFullDocumentImage(nativeContext, in.readByte() == 1);
    }

    /**
     * Generic creator of transferable objects
     */
    public static final Parcelable.Creator<SlovakIDCombinedRecognizerSettings> CREATOR = new Parcelable.Creator<SlovakIDCombinedRecognizerSettings>() {
        @Override
        public SlovakIDCombinedRecognizerSettings createFromParcel(Parcel parcel) {
            return new SlovakIDCombinedRecognizerSettings(parcel);
        }

        @Override
        public SlovakIDCombinedRecognizerSettings[] newArray(int i) {
            return new SlovakIDCombinedRecognizerSettings[i];
        }
    };

    /**
     * Writes the structure of this settings in provided parcel
     * @param parcel destination parcel
     * @param i flags for writing
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes each flag as one byte, 1 or 0, in the order the parcel constructor reads: the
        // three return flags first, then the three encode flags.
        parcel.writeByte(nativeShouldReturnFaceImage(nativeContext) ? (byte) 1 : 0);
        parcel.writeByte(nativeShouldReturnSignatureImage(nativeContext) ? (byte) 1 : 0);
        parcel.writeByte(nativeShouldReturnFullDocumentImage(nativeContext) ? (byte) 1 : 0);
        parcel.writeByte(nativeShouldEncodeFaceImage(nativeContext) ? (byte) 1 : 0);
        parcel.writeByte(nativeShouldEncodeSignatureImage(nativeContext) ? (byte) 1 : 0);
        parcel.writeByte(nativeShouldEncodeFullDocumentImage(nativeContext) ? (byte) 1 : 0);
    }

    private static native long nativeConstruct();

    private native static void nativeSetReturnFaceImage(long nativeContext, boolean returnFaceImage);

    private native static boolean nativeShouldReturnFaceImage(long nativeContext);

    private native static void nativeSetEncodeFaceImage(long nativeContext, boolean encodeFaceImage);

    private native static boolean nativeShouldEncodeFaceImage(long nativeContext);

    private native static void nativeSetReturnSignatureImage(long nativeContext, boolean returnSignatureImage);

    private native static boolean nativeShouldReturnSignatureImage(long nativeContext);

    private native static void nativeSetEncodeSignatureImage(long nativeContext, boolean encodeSignatureImage);

    private native static boolean nativeShouldEncodeSignatureImage(long nativeContext);

    private native static void nativeSetEncodeFullDocumentImage(long nativeContext, boolean encodeFullDocumentImage);

    private native static boolean nativeShouldEncodeFullDocumentImage(long nativeContext);

    private native static void nativeSetReturnFullDocumentImage(long object, boolean returnFullDocumentImage);

    private native static boolean nativeShouldReturnFullDocumentImage(long object);

}
