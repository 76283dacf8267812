package com.microblink.recognizers.blinkid.germany.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;

/**
 * Settings for the German ID combined recognizer.
 * Holds all settings for configuring German ID combined recognizer
 * that can be parcelled and passed via intent.
 */
public class GermanIDCombinedRecognizerSettings extends CombinedRecognizerSettings {
    // front side
    /** Name for returning face image from the front side of the document */
    public static final String FACE_IMAGE_NAME_FRONT = "FrontDeIDFace";

    /** Name for returning signature image from the front side of the document */
    public static final String SIGNATURE_IMAGE_NAME_FRONT = "FrontDeIDSignature";

    /** Name for returning full document image from the front side of the document */
    public static final String FULL_DOCUMENT_IMAGE_FRONT = "FrontDeIDFullDocument";

    /** Name for returning full document image of the back side of the document */
    public static final String FULL_DOCUMENT_IMAGE_BACK = "BackDeIDFullDocument";

    /** Name for returning full document image from the Passport document*/
    public static final String FULL_DOCUMENT_IMAGE_PASSPORT = "GermanPassportFullDocument";

    /** Name for returning face image from the Passport document*/
    public static final String FACE_IMAGE_NAME_PASSPORT = "GermanPassportFace";

    /** Name for returning signature image from the Passport document*/
    public static final String SIGNATURE_IMAGE_NAME_PASSPORT = "GermanPassportSignature";

    /** Name for returning face image from old document */
    public static final String FACE_IMAGE_NAME_OLD = "OldDeIDFace";

    /** Name for returning signature image from old document */
    public static final String SIGNATURE_IMAGE_NAME_OLD = "OldDeIDSignature";

    /* Name for returning full document image from old document */
    public static final String FULL_DOCUMENT_IMAGE_OLD = "OldDeIDFullDocument";

    /**
     * Six flags are read in a fixed order: return face, return signature, return full document,
     * then encode face, encode signature, encode full document. This order must stay identical to
     * writeToParcel, or the flags will be restored onto the wrong settings.
     */
    GermanIDCombinedRecognizerSettings(Parcel in) {
        // A fresh native object is built before any flag is applied, because every setter needs a
        // valid handle.
        nativeHandle = nativeConstruct();
        nativeSetReturnFaceImage(nativeHandle, in.readByte() == 1);
        nativeSetReturnSignatureImage(nativeHandle, in.readByte() == 1);
        nativeSetReturnFullDocumentImage(nativeHandle, in.readByte() == 1);
        nativeSetEncodeFaceImage(nativeHandle, in.readByte() == 1);
        nativeSetEncodeSignatureImage(nativeHandle, in.readByte() == 1);
        nativeSetEncodeFullDocumentImage(nativeHandle, in.readByte() == 1);
    }

    /**
     * A new native object starts with the native default for every flag.
     */
    public GermanIDCombinedRecognizerSettings() {
        this.nativeHandle = nativeConstruct();
    }

    /** This setting specifies whether returning face image is desired or not.
     * Accepts true or false;
     *
     * @param returnFaceImage True if face image should be returned
     */
    public void setReturnFaceImage(boolean returnFaceImage) {
        nativeSetReturnFaceImage(nativeHandle, returnFaceImage);
    }

    /** Returns should face image should be extracted.
     *
     * @return True if face image should be extracted
     */
    public boolean shouldReturnFaceImage() {
        return nativeShouldReturnFaceImage(nativeHandle);
    }

    /** Sets whether face image should be encoded or left as is.
     *
     * @param encodeFaceImage True if face image should be encoded
     */
    public void setEncodeFaceImage(boolean encodeFaceImage) {
        nativeSetEncodeFaceImage(nativeHandle, encodeFaceImage);
    }

    /** Returns should face image should be encoded.
     *
     * @return True if face image should be encoded
     */
    public boolean shouldEncodeFaceImage() {
        return nativeShouldEncodeFaceImage(nativeHandle);
    }

    /** This setting specifies whether returning signature image is desired or not.
     * Accepts true or false;
     *
     * @param returnSignatureImage True if signature image should be returned
     */
    public void setReturnSignatureImage(boolean returnSignatureImage) {
        nativeSetReturnSignatureImage(nativeHandle, returnSignatureImage);
    }

    /** Returns should signature image should be extracted.
     *
     * @return True if signature image should be extracted
     */
    public boolean shouldReturnSignatureImage() {
        return nativeShouldReturnSignatureImage(nativeHandle);
    }

    /** Sets whether signature image should be encoded or left as is.
     *
     * @param encodeSignature True if signature image should be encoded
     */
    public void setEncodeSignatureImage(boolean encodeSignature) {
        nativeSetEncodeSignatureImage(nativeHandle, encodeSignature);
    }

    /** Returns should signature image should be encoded.
     *
     * @return True if signature image should be encoded
     */
    public boolean shouldEncodeSignatureImage() {
        return nativeShouldEncodeSignatureImage(nativeHandle);
    }

    /** Sets whether full document image should be included in the recognition results.
     *
     * The image is encoded only if {@link #setEncodeFullDocumentImag(boolean)} method is used.
     *
     * @param returnFullDocumentImage True if should return full document image
     */
    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
        // Encoding of the full document image is controlled separately through
        // setEncodeFullDocumentImag.
        nativeSetReturnFullDocumentImage(nativeHandle, returnFullDocumentImage);
    }

    /** Returns whether full document image should be included in the recognition results.
     *
     * @return True if full document image should be returned
     */
    public boolean shouldReturnFullDocumentImage() {
        return nativeShouldReturnFullDocumentImage(nativeHandle);
    }

    /** Sets whether full document image should be encoded in the recognition results.
     *
     * Works only if {@link #setReturnFullDocumentImage(boolean)} method is used.
     *
     * @param encodeFullDocumentImage True if full document image should be encoded
     */
    public void setEncodeFullDocumentImag(boolean encodeFullDocumentImage) {
        // The encode flag has an effect only when returning the full document image is also
        // enabled.
        nativeSetEncodeFullDocumentImage(nativeHandle, encodeFullDocumentImage);
    }

    /** Returns whether full document image should be encoded.
     *
     * @return True if full document image should be encoded.
     */
    public boolean shouldEncodeFullDocumentImage() {
        return nativeShouldEncodeFullDocumentImage(nativeHandle);
    }

    /**
     * Each flag is queried from the native object and written as one byte, 1 or 0. Only the byte
     * value 1 is read back as true. Adding a flag means appending it here and in the parcel
     * constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte(nativeShouldReturnFaceImage(nativeHandle) ? (byte) 1 : 0);
        out.writeByte(nativeShouldReturnSignatureImage(nativeHandle) ? (byte) 1 : 0);
        out.writeByte(nativeShouldReturnFullDocumentImage(nativeHandle) ? (byte) 1 : 0);
        out.writeByte(nativeShouldEncodeFaceImage(nativeHandle) ? (byte) 1 : 0);
        out.writeByte(nativeShouldEncodeSignatureImage(nativeHandle) ? (byte) 1 : 0);
        out.writeByte(nativeShouldEncodeFullDocumentImage(nativeHandle) ? (byte) 1 : 0);
    }


    public static final Parcelable.Creator<GermanIDCombinedRecognizerSettings> CREATOR = new Parcelable.Creator<GermanIDCombinedRecognizerSettings>() {
        @Override
        public GermanIDCombinedRecognizerSettings createFromParcel(Parcel in) {
            return new GermanIDCombinedRecognizerSettings(in);
        }

        @Override
        public GermanIDCombinedRecognizerSettings[] newArray(int size) {
            return new GermanIDCombinedRecognizerSettings[size];
        }
    };

    /**
     * All native calls are static and act only on the handle passed in, so every call must use the
     * handle created by nativeConstruct for this object.
     */
    private static native long nativeConstruct();
    private static native void nativeSetReturnFaceImage(long nativeHandle, boolean returnFaceImage);
    private static native boolean nativeShouldReturnFaceImage(long nativeHandle);
    private static native void nativeSetEncodeFaceImage(long nativeHandle, boolean encodeFaceImage);
    private static native boolean nativeShouldEncodeFaceImage(long nativeHandle);
    private static native void nativeSetReturnSignatureImage(long nativeHandle, boolean returnSignatureImage);
    private static native boolean nativeShouldReturnSignatureImage(long nativeHandle);
    private static native void nativeSetEncodeSignatureImage(long nativeHandle, boolean encodeSignatureImage);
    private static native boolean nativeShouldEncodeSignatureImage(long nativeHandle);
    private static native void nativeSetReturnFullDocumentImage(long nativeHandle, boolean returnFullDocumentImage);
    private static native boolean nativeShouldReturnFullDocumentImage(long nativeHandle);
    private static native void nativeSetEncodeFullDocumentImage(long nativeHandle, boolean encodeFullDocumentImage);
    private static native boolean nativeShouldEncodeFullDocumentImage(long nativeHandle);
}
