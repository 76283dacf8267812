/*
 * Holds the options of a recognizer that reads both sides of an Austrian ID: whether face,
 * signature and full-document images are returned, and whether each is encoded. None of these
 * options lives in a Java field. The constructor creates a native object, stores its handle in the
 * inherited nativeHandle, and every setter and getter passes that handle to a static native
 * method. To cross a Parcel, writeToParcel reads six flags back from native code as bytes, and the
 * private Parcel constructor builds a fresh native object and applies the bytes in the same order.
 * The combined result reads images under these name constants plus ".Image", for example
 * "Face.Image".
 */
package com.microblink.recognizers.blinkid.austria.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;

public class AustrianIDCombinedRecognizerSettings extends CombinedRecognizerSettings {

    /**
     * Rebuilds settings through the private Parcel constructor, so the copy gets its own native
     * object rather than sharing the sender's handle.
     */
    public static final Parcelable.Creator<AustrianIDCombinedRecognizerSettings> CREATOR = new Parcelable.Creator<AustrianIDCombinedRecognizerSettings>() {

        @Override
        public AustrianIDCombinedRecognizerSettings createFromParcel(Parcel source) {
            return new AustrianIDCombinedRecognizerSettings(source);
        }

        @Override
        public AustrianIDCombinedRecognizerSettings[] newArray(int size) {
            return new AustrianIDCombinedRecognizerSettings[size];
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
    public static final String FULL_DOCUMENT_IMAGE_FRONT = "FrontAustriaIDFullDocument";
    /**
     * There is only one pair of full-document flags below, and it covers both this back-side key
     * and the front-side key above.
     */
    public static final String FULL_DOCUMENT_IMAGE_BACK = "BackAustriaIDFullDocument";

    /**
     * Every accessor in this class relies on nativeHandle, so they may only be called after this
     * constructor or the Parcel constructor has assigned it.
     */
    public AustrianIDCombinedRecognizerSettings() {
        nativeHandle = nativeConstruct();
    }

    /**
     * The "return" flag decides whether the face image is produced at all. The separate "encode"
     * flag below controls the encoded JPEG bytes that the combined result exposes through
     * getEncodedFaceImage.
     */
    public void setReturnFaceImage(boolean returnFaceImage) {
        nativeSetReturnFaceImage(nativeHandle, returnFaceImage);
    }

    public boolean shouldReturnFaceImage() {
        return nativeShouldReturnFaceImage(nativeHandle);
    }

    /**
     * The option is stored only in the native object, so shouldEncodeFaceImage reads it back from
     * there instead of from a cached Java value.
     */
    public void setEncodeFaceImage(boolean encodeFaceImage) {
        nativeSetEncodeFaceImage(nativeHandle, encodeFaceImage);
    }

    public boolean shouldEncodeFaceImage() {
        return nativeShouldEncodeFaceImage(nativeHandle);
    }

    public void setReturnSignatureImage(boolean returnSignatureImage) {
        nativeSetReturnSignatureImage(nativeHandle, returnSignatureImage);
    }

    public boolean shouldReturnSignatureImage() {
        return nativeShouldReturnSignatureImage(nativeHandle);
    }

    public void setEncodeSignatureImage(boolean encodeSignatureImage) {
        nativeSetEncodeSignatureImage(nativeHandle, encodeSignatureImage);
    }

    public boolean shouldEncodeSignatureImage() {
        return nativeShouldEncodeSignatureImage(nativeHandle);
    }

    /**
     * A single flag governs both full-document images, FrontAustriaIDFullDocument and
     * BackAustriaIDFullDocument, because no per-side setter exists.
     */
    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
        nativeSetReturnFullDocumentImage(nativeHandle, returnFullDocumentImage);
    }

    public boolean shouldReturnFullDocumentImage() {
        return nativeShouldReturnFullDocumentImage(nativeHandle);
    }

    /**
     * Forwards to nativeSetEncodeFullDocumentImage, the same native option that
     * shouldEncodeFullDocumentImage reads and that writeToParcel serialises as its sixth byte.
     */
    public void setEncodeFullDocumentImag(boolean encodeFullDocumentImage) {
        nativeSetEncodeFullDocumentImage(nativeHandle, encodeFullDocumentImage);
    }

    public boolean shouldEncodeFullDocumentImage() {
        return nativeShouldEncodeFullDocumentImage(nativeHandle);
    }

    /**********************************************************************
     * PRIVATE INTERFACE
     **********************************************************************/

    private AustrianIDCombinedRecognizerSettings(Parcel in) {
        // The native handle is not carried in the parcel; a new native object is created and the
        // flags are then applied to it.
        nativeHandle = nativeConstruct();
        // The reads must follow writeToParcel's order exactly: return face, signature, full
        // document, then encode face, signature, full document. A byte of 1 means true and any
        // other value means false.
        nativeSetReturnFaceImage(nativeHandle, in.readByte() == 1);
        nativeSetReturnSignatureImage(nativeHandle, in.readByte() == 1);
        nativeSetReturnFullDocumentImage(nativeHandle, in.readByte() == 1);
        nativeSetEncodeFaceImage(nativeHandle, in.readByte() == 1);
        nativeSetEncodeSignatureImage(nativeHandle, in.readByte() == 1);
        nativeSetEncodeFullDocumentImage(nativeHandle, in.readByte() == 1);
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        // Each flag is read back from native code and written as one byte. For example, if only
        // returnFaceImage is true, the bytes are 1,0,0,0,0,0. Reordering these lines without
        // changing the Parcel constructor would swap options on the receiving side.
        destination.writeByte(nativeShouldReturnFaceImage(nativeHandle) ? (byte) 1 : (byte) 0);
        destination.writeByte(nativeShouldReturnSignatureImage(nativeHandle) ? (byte) 1 : (byte) 0);
        destination.writeByte(nativeShouldReturnFullDocumentImage(nativeHandle) ? (byte) 1 : (byte) 0);
        destination.writeByte(nativeShouldEncodeFaceImage(nativeHandle) ? (byte) 1 : (byte) 0);
        destination.writeByte(nativeShouldEncodeSignatureImage(nativeHandle) ? (byte) 1 : (byte) 0);
        destination.writeByte(nativeShouldEncodeFullDocumentImage(nativeHandle) ? (byte) 1 : (byte) 0);
    }


    /******************************
     NATIVE METHODS
     ******************************/

    private static native long nativeConstruct();

    /**
     * These methods are static and take the handle explicitly, so any Java object holding a valid
     * handle can address the matching native settings.
     */
    private static native void nativeSetReturnFaceImage(long nativeContext, boolean returnFaceImage);

    private static native boolean nativeShouldReturnFaceImage(long nativeContext);

    private static native void nativeSetEncodeFaceImage(long nativeContext, boolean encodeFaceImage);

    private static native boolean nativeShouldEncodeFaceImage(long nativeContext);

    private static native void nativeSetReturnSignatureImage(long nativeContext, boolean returnSignatureImage);

    private static native boolean nativeShouldReturnSignatureImage(long nativeContext);

    private static native void nativeSetEncodeSignatureImage(long nativeContext, boolean encodeSignatureImage);

    private static native boolean nativeShouldEncodeSignatureImage(long nativeContext);

    private static native void nativeSetReturnFullDocumentImage(long nativeContext, boolean returnFullDocumentImage);

    private static native boolean nativeShouldReturnFullDocumentImage(long nativeContext);

    private static native void nativeSetEncodeFullDocumentImage(long nativeContext, boolean encodeFullDocumentImage);

    private static native boolean nativeShouldEncodeFullDocumentImage(long nativeContext);

}
