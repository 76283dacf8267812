/*
 * Holds the options for the recognizer that reads both sides of a Slovenian ID, stored in a native
 * object referenced by the inherited nativeContext handle. For the face, signature and full
 * document images there are two separate flags each: whether the image is returned and whether it
 * is encoded. SlovenianIDCombinedRecognitionResult reads encoded images under keys formed from the
 * name constants here plus ".Image". Parcelling writes the six flags as one byte each, and the
 * Parcel constructor rebuilds a fresh native object and reads the flags back in the same order.
 */
package com.microblink.recognizers.blinkid.slovenia.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;

public class SlovenianIDCombinedRecognizerSettings extends CombinedRecognizerSettings {

    // name of the face image inside the returned result
    public static final String FACE_IMAGE_NAME = "Face";

    /**
     * Prefix of the signature image key; the result builds "Signature.Image" from it when fetching
     * the encoded signature.
     */
    public static final String SIGNATURE_IMAGE_NAME = "Signature";

    /**
     * Prefix of the front full document image key, which getEncodedFrontFullDocumentImage reads as
     * "FrontSlovenianIDFullDocument.Image".
     */
    public static final String FULL_DOCUMENT_IMAGE_FRONT = "FrontSlovenianIDFullDocument";

    /**
     * Prefix of the back full document image key. It matches the value the back-side settings use
     * for their own full document image.
     */
    public static final String FULL_DOCUMENT_IMAGE_BACK = "BackSlovenianIDFullDocument";

    /**
     * Creates a new recognizer settings object, configured with default parameters.
     */
    public SlovenianIDCombinedRecognizerSettings() {
       // Every accessor passes this handle to native code, so it has to be set first.
       this.nativeContext = nativeConstruct();
    }

    public void setReturnFaceImage( boolean returnFaceImage ) {
        nativeSetReturnFaceImage( nativeContext, returnFaceImage );
    }

    public boolean shouldReturnFaceImage() {
        return nativeShouldReturnFaceImage( nativeContext );
    }

    public void setEncodeFaceImage( boolean encodeFaceImage ) {
        nativeSetEncodeFaceImage( nativeContext, encodeFaceImage );
    }

    public boolean shouldEncodeFaceImage() {
        return nativeShouldEncodeFaceImage( nativeContext );
    }

    public void setReturnSignatureImage( boolean returnSignatureImage ) {
        nativeSetReturnSignatureImage( nativeContext, returnSignatureImage );
    }

    public boolean shouldReturnSignatureImage() {
        return nativeShouldReturnSignatureImage( nativeContext );
    }

    public void setEncodeSignatureImage( boolean encodeSignatureImage ) {
        nativeSetEncodeSignatureImage( nativeContext, encodeSignatureImage );
    }

    public boolean shouldEncodeSignatureImage() {
        return nativeShouldEncodeSignatureImage( nativeContext );
    }

    /**
     * Sets whether the full document image should be returned.
     * @param returnFullDocumentImage true if image should be returned, false otherwise
     */
    public void setReturnFullDocumentImage( boolean returnFullDocumentImage ) {
        nativeSetReturnFullDocumentImage( nativeContext, returnFullDocumentImage );
    }

    /**
     * Returns whether the full document image should be returned.
     * @return True if image should be returned, false otherwise.
     */
    public boolean shouldReturnFullDocumentImage() {
        return nativeShouldReturnFullDocumentImage( nativeContext );
    }

    /**
     * Sets whether the full document image should be encoded.
     */
    public void setEncodeFullDocumentImag( boolean encodeFullDocumentImage ) {
        nativeSetEncodeFullDocumentImage( nativeContext, encodeFullDocumentImage );
    }

    /**
     * Returns whether the full document image should be encoded.
     * @return True if image should be encoded, false otherwise.
     */
    public boolean shouldEncodeFullDocumentImage() {
        return nativeShouldEncodeFullDocumentImage( nativeContext );
    }

    // -----------------
    // Parcelable part
    // -----------------


    public static final Parcelable.Creator<SlovenianIDCombinedRecognizerSettings> CREATOR =
            new Creator<SlovenianIDCombinedRecognizerSettings>() {
        @Override
        public SlovenianIDCombinedRecognizerSettings createFromParcel(Parcel source) {
            return new SlovenianIDCombinedRecognizerSettings(source);
        }

        @Override
        public SlovenianIDCombinedRecognizerSettings[] newArray(int size) {
            return new SlovenianIDCombinedRecognizerSettings[size];
        }
    };

    /**
     * Reads the six flags in the grouped order writeToParcel uses: the three return flags, then
     * the three encode flags. This differs from the order in which the setters are declared.
     * Reordering either method alone would swap flags, for example putting the face encode flag
     * into the signature return flag. A byte equal to 1 means true.
     */
    private SlovenianIDCombinedRecognizerSettings(Parcel in) {
        this.nativeContext = nativeConstruct();
        nativeSetReturnFaceImage(  nativeContext, in.readByte() == 1);
        nativeSetReturnSignatureImage( nativeContext, in.readByte() == 1 );
        nativeSetReturnFullDocumentImage( nativeContext, in.readByte() == 1 );
        nativeSetEncodeFaceImage( nativeContext, in.readByte() == 1 );
        nativeSetEncodeSignatureImage( nativeContext, in.readByte() == 1 );
        nativeSetEncodeFullDocumentImage( nativeContext, in.readByte() == 1 );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is fetched from native code and written as a byte, 1 for true and 0 for false.
        // With only face return and face encode on, the six bytes are 1, 0, 0, 1, 0, 0.
        dest.writeByte(nativeShouldReturnFaceImage( nativeContext ) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldReturnSignatureImage( nativeContext ) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldReturnFullDocumentImage( nativeContext ) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldEncodeFaceImage( nativeContext ) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldEncodeSignatureImage( nativeContext ) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldEncodeFullDocumentImage( nativeContext ) ? (byte) 1 : 0);
    }

    /**
     * All natives are static and take the handle explicitly, so each call acts on the native
     * object of the instance that passes it.
     */
    private static native long nativeConstruct();
    private static native void nativeSetReturnFaceImage( long nativeContext, boolean returnFaceImage );
    private static native boolean nativeShouldReturnFaceImage( long nativeContext );
    private static native void nativeSetEncodeFaceImage( long nativeContext, boolean encodeFaceImage );
    private static native boolean nativeShouldEncodeFaceImage( long nativeContext );
    private static native void nativeSetReturnSignatureImage( long nativeContext, boolean returnSignatureImage );
    private static native boolean nativeShouldReturnSignatureImage( long nativeContext );
    private static native void nativeSetEncodeSignatureImage( long nativeContext, boolean encodeSignatureImage );
    private static native boolean nativeShouldEncodeSignatureImage( long nativeContext );
    private static native void nativeSetReturnFullDocumentImage( long nativeContext, boolean returnFullDocumentImage );
    private static native boolean nativeShouldReturnFullDocumentImage( long nativeContext );
    private static native void nativeSetEncodeFullDocumentImage( long nativeContext, boolean encodeFullDocumentImage );
    private static native boolean nativeShouldEncodeFullDocumentImage( long nativeContext );
}
