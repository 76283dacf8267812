package com.microblink.recognizers.blinkid.czechia.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;

/**
 * Settings which configure Czech Combined. Settings include various cropping settings which are available on Czech Id cards.
 */
public class CzechIDCombinedRecognizerSettings extends CombinedRecognizerSettings {

    /**
     * These names are the prefixes of the result keys read in CzechIDCombinedRecognitionResult,
     * for example "Face" becomes "Face.Image"; renaming one here without changing the other breaks
     * that lookup.
     */
    public static final String FACE_IMAGE_NAME = "Face";
    public static final String SIGNATURE_IMAGE_NAME = "Signature";
    public static final String FULL_DOCUMENT_IMAGE_FRONT = "FrontCzIDFullDocument";
    public static final String FULL_DOCUMENT_IMAGE_BACK = "BackCzIDFullDocument";

    /**
     * Construct the CzechIDCombinedRecognizerSettings and populates attribute with default values
     */
    public CzechIDCombinedRecognizerSettings() {
        // Every setter and getter acts on this native handle, so it must be created before any of
        // them is called.
        nativeContext = nativeConstruct();
    }

    private static native long nativeConstruct();

    /**
     * If set to true, face image will be returned to RecognitionResult (face of document owner will be cropped)
     */
    public void setReturnFaceImage(boolean returnFaceImage) {
        nativeSetReturnFaceImage(nativeContext, returnFaceImage);
    }
    private static native void nativeSetReturnFaceImage(long nativeContext, boolean returnFaceImage);

    /**
     * Gets the boolean value showing should face image be returned
     */
    public boolean shouldReturnFaceImage() {
        return nativeShouldReturnFaceImage(nativeContext);
    }

    private static native boolean nativeShouldReturnFaceImage(long nativeContext);

    /**
     * If set to true, encoded face image will be returned to RecognitionResult
     */
    public void setEncodeFaceImage(boolean encodeFaceImage) {
        nativeSetEncodeFaceImage(nativeContext, encodeFaceImage);
    }
    private static native void nativeSetEncodeFaceImage(long nativeContext, boolean encodeFaceImage);

    /**
     * Check if encoded face image should be returned to RecognitionResult
     */
    public boolean shouldEncodeFaceImage() {
        return nativeShouldEncodeFaceImage(nativeContext);
    }

    private static native boolean nativeShouldEncodeFaceImage(long nativeContext);

    /**
     * If set to true, signature image will be returned to RecognitionResult (signature of document owner will be cropped)
     */
    public void setReturnSignatureImage(boolean returnSignatureImage) {
        nativeSetReturnSignatureImage(nativeContext, returnSignatureImage);
    }
    private static native void nativeSetReturnSignatureImage(long nativeContext, boolean returnSignatureImage);

    /**
     * Gets the boolean value showing should signature image be returned
     */
    public boolean shouldReturnSignatureImage() {
        return nativeShouldReturnSignatureImage(nativeContext);
    }

    private static native boolean nativeShouldReturnSignatureImage(long nativeContext);

    /**
     * If set to true, encoded signature image will be returned to RecognitionResult
     */
    public void setEncodeSignatureImage(boolean encodeSignatureImage) {
        nativeSetEncodeSignatureImage(nativeContext, encodeSignatureImage);
    }
    private static native void nativeSetEncodeSignatureImage(long nativeContext, boolean encodeSignatureImage);

    /**
     * Check if encoded signature image should be returned to RecognitionResult
     */
    public boolean shouldEncodeSignatureImage() {
        return nativeShouldEncodeSignatureImage(nativeContext);
    }

    private static native boolean nativeShouldEncodeSignatureImage(long nativeContext);

    /**
     * If set to true, full document image will be returned to RecognitionResult
     */
    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
        nativeSetReturnFullDocumentImage(nativeContext, returnFullDocumentImage);
    }

    private static native void nativeSetReturnFullDocumentImage(long nativeContext, boolean returnFullDocumentImage);

    /**
     * Gets the boolean value showing should full document image be returned
     */
    public boolean shouldReturnFullDocumentImage() {
        return nativeShouldReturnFullDocumentImage(nativeContext);
    }

    private static native boolean nativeShouldReturnFullDocumentImage(long nativeContext);

    /**
     * If set to true, encoded full document image will be returned to RecognitionResult
     */
    public void setEncodeFullDocumentImag(boolean encodeFullDocumentImage) {
        // The method name is missing an "e" but is public API; renaming it breaks existing
        // callers.
        nativeSetEncodeFullDocumentImage(nativeContext, encodeFullDocumentImage);
    }

    private static native void nativeSetEncodeFullDocumentImage(long nativeContext, boolean encodeFullDocumentImage);

    /**
     * Check if encoded full document image should be returned to RecognitionResult
     */
    public boolean shouldEncodeFullDocumentImage() {
        return nativeShouldEncodeFullDocumentImage(nativeContext);
    }

    private static native boolean nativeShouldEncodeFullDocumentImage(long nativeContext);

    public static final Parcelable.Creator<CzechIDCombinedRecognizerSettings> CREATOR
            = new Parcelable.Creator<CzechIDCombinedRecognizerSettings>() {
        @Override
        public CzechIDCombinedRecognizerSettings createFromParcel(Parcel in) {
            return new CzechIDCombinedRecognizerSettings(in);
        }

        @Override
        public CzechIDCombinedRecognizerSettings[] newArray(int size) {
            return new CzechIDCombinedRecognizerSettings[size];
        }
    };

    /**
     * A new native context is built with defaults and then overwritten, so values not written to
     * the parcel keep their defaults. The six bytes must be read in the exact order writeToParcel
     * writes them: return face, signature, full document, then encode face, signature, full
     * document.
     */
    private CzechIDCombinedRecognizerSettings(Parcel in) {
        nativeContext = nativeConstruct();
        // Only a byte equal to 1 reads as true; any other value, including 0, reads as false.
        nativeSetReturnFaceImage(nativeContext, in.readByte() == 1);
        nativeSetReturnSignatureImage(nativeContext, in.readByte() == 1);
        nativeSetReturnFullDocumentImage(nativeContext, in.readByte() == 1);
        nativeSetEncodeFaceImage(nativeContext, in.readByte() == 1);
        nativeSetEncodeSignatureImage(nativeContext, in.readByte() == 1);
        nativeSetEncodeFullDocumentImage(nativeContext, in.readByte() == 1);
    }

    /**
     * The write order must stay in step with the parcel constructor; if it is reordered on one
     * side only, flags are silently swapped, for example face returning being restored into
     * signature returning.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (nativeShouldReturnFaceImage(nativeContext) ? 1 : 0));
        out.writeByte((byte) (nativeShouldReturnSignatureImage(nativeContext) ? 1 : 0));
        out.writeByte((byte) (nativeShouldReturnFullDocumentImage(nativeContext) ? 1 : 0));
        out.writeByte((byte) (nativeShouldEncodeFaceImage(nativeContext) ? 1 : 0));
        out.writeByte((byte) (nativeShouldEncodeSignatureImage(nativeContext) ? 1 : 0));
        out.writeByte((byte) (nativeShouldEncodeFullDocumentImage(nativeContext) ? 1 : 0));
    }
}
