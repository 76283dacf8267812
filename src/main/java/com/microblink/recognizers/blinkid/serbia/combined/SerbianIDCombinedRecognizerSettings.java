package com.microblink.recognizers.blinkid.serbia.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;

/**
 * Settings for the combined recognizer. Every flag lives in native memory behind nativeContext,
 * and the Java object holds no copy.
 */
public class SerbianIDCombinedRecognizerSettings extends CombinedRecognizerSettings {
    /**
     * These names also form the result keys, with ".Image" appended. Changing one breaks the
     * matching getter in SerbianIDCombinedRecognitionResult.
     */
    public static final String FACE_IMAGE_NAME = "Face";
    public static final String SIGNATURE_IMAGE_NAME = "Signature";
    public static final String FULL_DOCUMENT_IMAGE_FRONT = "FrontSrbIDFullDocument";
    public static final String FULL_DOCUMENT_IMAGE_BACK = "BackSrbIDFullDocument";

    private static native long nativeConstruct();

    private static native void nativeSetReturnFaceImage(long nativeContext, boolean value);

    private static native boolean nativeShouldReturnFaceImage(long nativeContext);

    private static native void nativeSetEncodeFaceImage(long nativeContext, boolean value);

    private static native boolean nativeShouldEncodeFaceImage(long nativeContext);

    private static native void nativeSetReturnSignatureImage(long nativeContext, boolean value);

    private static native boolean nativeShouldReturnSignatureImage(long nativeContext);

    private static native void nativeSetEncodeSignatureImage(long nativeContext, boolean value);

    private static native boolean nativeShouldEncodeSignatureImage(long nativeContext);

    private static native void nativeSetReturnFullDocumentImage(long nativeContext, boolean value);

    private static native boolean nativeShouldReturnFullDocumentImage(long nativeContext);

    private static native void nativeSetEncodeFullDocumentImage(long nativeContext, boolean value);

    private static native boolean nativeShouldEncodeFullDocumentImage(long nativeContext);

    public SerbianIDCombinedRecognizerSettings() {
        // Each instance gets its own native settings object, so setters on one instance never
        // affect another.
        nativeContext = nativeConstruct();
    }

    /**
     * Enable or disable face image extraction and saving.
     * After processing is done, image can be found accessed by {@link SerbianIDCombinedRecognitionResult#getEncodedFaceImage}.
     *
     * @param returnFaceImage
     *         true to return face image, false otherwise.
     */
    public void setReturnFaceImage(boolean returnFaceImage) {
        // Takes effect only through the native object. The getter reads back from the same
        // context.
        nativeSetReturnFaceImage(nativeContext, returnFaceImage);
    }

    /**
     * Should face image be extracted and saved
     *
     * @return true if face image is being extracted, false otherwise.
     */
    public boolean shouldReturnFaceImage() {
        return nativeShouldReturnFaceImage(nativeContext);
    }

    /**
     * Enable or disable encoding of result image in Jpeg format.
     * When done, images will be encoded and can be found accessed
     * by {@link SerbianIDCombinedRecognitionResult#getEncodedFaceImage}.
     *
     * @param encodeFaceImage
     *         true to encode the face image, false otherwise.
     */
    public void setEncodeFaceImage(boolean encodeFaceImage) {
        nativeSetEncodeFaceImage(nativeContext, encodeFaceImage);
    }

    /**
     * Should face image be encoded in result.
     *
     * @return true if face image is being encoded in result, false otherwise.
     */
    public boolean shouldEncodeFaceImage() {
        return nativeShouldEncodeFaceImage(nativeContext);
    }

    /**
     * Enable or disable signature image extraction and saving.
     * After processing is done, image can be found accessed by {@link SerbianIDCombinedRecognitionResult#getEncodedSignatureImage}.
     *
     * @param returnSignatureImage
     *         true to return signature image, false otherwise.
     */
    public void setReturnSignatureImage(boolean returnSignatureImage) {
        nativeSetReturnSignatureImage(nativeContext, returnSignatureImage);
    }

    /**
     * Should signature image be extracted and saved
     *
     * @return true if signature image is being extracted, false otherwise.
     */
    public boolean shouldReturnSignatureImage() {
        return nativeShouldReturnSignatureImage(nativeContext);
    }

    /**
     * Enable or disable encoding of result image in Jpeg format.
     * When done, images will be encoded and can be found accessed
     * by {@link SerbianIDCombinedRecognitionResult#getEncodedSignatureImage}.
     *
     * @param encodeSignatureImage
     *         true to encode the signature image, false otherwise.
     */
    public void setEncodeSignatureImage(boolean encodeSignatureImage) {
        nativeSetEncodeSignatureImage(nativeContext, encodeSignatureImage);
    }

    /**
     * Should signature image be encoded in result.
     *
     * @return true if signature image is being encoded in result, false otherwise.
     */
    public boolean shouldEncodeSignatureImage() {
        return nativeShouldEncodeSignatureImage(nativeContext);
    }

    /**
     * Enable or disable full document image extraction and saving.
     * After processing is done, image can be found accessed by {@link SerbianIDCombinedRecognitionResult#getEncodedFrontFullDocumentImage()} and
     * {@link SerbianIDCombinedRecognitionResult#getEncodedBackFullDocumentImage()}.
     *
     * @param returnFullDocumentImage
     *         true to return full document image,  false otherwise.
     */
    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
        nativeSetReturnFullDocumentImage(nativeContext, returnFullDocumentImage);
    }

    /**
     * Should full document image be extracted and saved.
     *
     * @return true if full document image is being extracted, false otherwise.
     */
    public boolean shouldReturnFullDocumentImage() {
        return nativeShouldReturnFullDocumentImage(nativeContext);
    }

    /**
     * Enable or disable encoding of result image in Jpeg format.
     * When done, images will be encoded and can be found accessed
     * by {@link SerbianIDCombinedRecognitionResult#getEncodedBackFullDocumentImage} and {@link SerbianIDCombinedRecognitionResult#getEncodedFrontFullDocumentImage}.
     *
     * @param encodeFullDocumentImage
     *         true to encode the full document image, false otherwise.
     */
    public void setEncodeFullDocumentImag(boolean encodeFullDocumentImage) {
        // The name is spelled without the trailing "e". Callers must use this spelling.
        nativeSetEncodeFullDocumentImage(nativeContext, encodeFullDocumentImage);
    }

    /**
     * Should full document image be encoded in result.
     *
     * @return true if full document image is being encoded in result, false otherwise.
     */
    public boolean shouldEncodeFullDocumentImage() {
        return nativeShouldEncodeFullDocumentImage(nativeContext);
    }

    /**
     * Writes six flags as bytes, 1 for true and 0 for false. The order here must match the read
     * order in the Parcel constructor exactly.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // The order is return face, return signature, return full document, then the three encode
        // flags. It is not the declaration order of the setters.
        dest.writeByte((byte) (nativeShouldReturnFaceImage(nativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldReturnSignatureImage(nativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldReturnFullDocumentImage(nativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldEncodeFaceImage(nativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldEncodeSignatureImage(nativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldEncodeFullDocumentImage(nativeContext) ? 1 : 0));
    }

    public static final Parcelable.Creator<SerbianIDCombinedRecognizerSettings> CREATOR = new Parcelable.Creator<SerbianIDCombinedRecognizerSettings>() {
        public SerbianIDCombinedRecognizerSettings createFromParcel(Parcel in) {
            return new SerbianIDCombinedRecognizerSettings(in);
        }

        public SerbianIDCombinedRecognizerSettings[] newArray(int size) {
            return new SerbianIDCombinedRecognizerSettings[size];
        }
    };

    /**
     * Builds a fresh native object and replays the six bytes in the same order they were written.
     */
    private SerbianIDCombinedRecognizerSettings(Parcel in) {
        this.nativeContext = nativeConstruct();
        // Only byte value 1 counts as true. Any other byte, including a corrupted one, becomes
        // false.
        nativeSetReturnFaceImage(nativeContext, in.readByte() == (byte) 1);
        nativeSetReturnSignatureImage(nativeContext, in.readByte() == (byte) 1);
        nativeSetReturnFullDocumentImage(nativeContext, in.readByte() == (byte) 1);
        nativeSetEncodeFaceImage(nativeContext, in.readByte() == (byte) 1);
        nativeSetEncodeSignatureImage(nativeContext, in.readByte() == (byte) 1);
        nativeSetEncodeFullDocumentImage(nativeContext, in.readByte() == (byte) 1);
    }
}
