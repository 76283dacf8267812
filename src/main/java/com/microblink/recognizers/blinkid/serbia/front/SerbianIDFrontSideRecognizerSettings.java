package com.microblink.recognizers.blinkid.serbia.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Front-side-only settings. Like the combined settings, state lives in native memory behind
 * nativeContext.
 */
public class SerbianIDFrontSideRecognizerSettings extends RecognizerSettings {
    public static final String FACE_IMAGE_NAME = "Face";
    public static final String SIGNATURE_IMAGE_NAME = "Signature";
    /**
     * Shares its value with FULL_DOCUMENT_IMAGE_FRONT in the combined settings, so both
     * recognizers use the same image name.
     */
    public static final String FULL_DOCUMENT_IMAGE = "FrontSrbIDFullDocument";

    private static native long nativeConstruct();

    private static native void nativeSetExtractIssuingDate(long nativeContext, boolean value);

    private static native boolean nativeShouldExtractIssuingDate(long nativeContext);

    private static native void nativeSetExtractValidUntil(long nativeContext, boolean value);

    private static native boolean nativeShouldExtractValidUntil(long nativeContext);

    private static native void nativeSetReturnFacePhoto(long nativeContext, boolean value);

    private static native boolean nativeShouldReturnFacePhoto(long nativeContext);

    private static native void nativeSetReturnSignaturePhoto(long nativeContext, boolean value);

    private static native boolean nativeShouldReturnSignaturePhoto(long nativeContext);

    private static native void nativeSetReturnFullDocumentPhoto(long nativeContext, boolean value);

    private static native boolean nativeShouldReturnFullDocumentPhoto(long nativeContext);

    public SerbianIDFrontSideRecognizerSettings() {
        // Allocates a separate native settings object per instance.
        nativeContext = nativeConstruct();
    }

    /**
     * Controls whether the issuing date is extracted. When off, getIssuingDate can be expected to
     * return null.
     */
    public void setExtractIssuingDate(boolean extractIssuingDate) {
        nativeSetExtractIssuingDate(nativeContext, extractIssuingDate);
    }

    public boolean shouldExtractIssuingDate() {
        return nativeShouldExtractIssuingDate(nativeContext);
    }

    /**
     * Controls whether the valid-until date is extracted. When off, getValidUntil can be expected
     * to return null.
     */
    public void setExtractValidUntil(boolean extractValidUntil) {
        nativeSetExtractValidUntil(nativeContext, extractValidUntil);
    }
    /**
     * Returns whether Expiry Date extraction is enabled
     *
     * @return True if expiry date extraction is enabled, false otherwise
     */
    public boolean shouldExtractValidUntil() {
        return nativeShouldExtractValidUntil(nativeContext);
    }

    // return photos part

    /**
     * Enable or disable Face photo extraction and saving.
     *
     * @param returnFacePhoto
     *         true to return Face photo,  false otherwise.
     */
    public void setReturnFacePhoto(boolean returnFacePhoto) {
        nativeSetReturnFacePhoto(nativeContext, returnFacePhoto);
    }

    /**
     * Should Face photo be extracted and saved.
     *
     * @return true if Face photo is being extracted, false otherwise.
     */
    public boolean shouldReturnFacePhoto() {
        return nativeShouldReturnFacePhoto(nativeContext);
    }

    /**
     * Enable or disable Signature photo extraction and saving.
     *
     * @param returnSignaturePhoto
     *         true to return Signature photo,  false otherwise.
     */
    public void setReturnSignaturePhoto(boolean returnSignaturePhoto) {
        nativeSetReturnSignaturePhoto(nativeContext, returnSignaturePhoto);
    }

    /**
     * Should Signature photo be extracted and saved.
     *
     * @return true if Signature photo is being extracted, false otherwise.
     */
    public boolean shouldReturnSignaturePhoto() {
        return nativeShouldReturnSignaturePhoto(nativeContext);
    }

    /**
     * Enable or disable full document front side photo extraction and saving.
     *
     * @param returnFullDocumentPhoto
     *         true to return Full document  photo,  false otherwise.
     */
    public void setReturnFullDocumentPhoto(boolean returnFullDocumentPhoto) {
        nativeSetReturnFullDocumentPhoto(nativeContext, returnFullDocumentPhoto);
    }

    /**
     * Should full document photo be extracted and saved.
     *
     * @return true if full document photo is being extracted, false otherwise.
     */
    public boolean shouldReturnFullDocumentPhoto() {
        return nativeShouldReturnFullDocumentPhoto(nativeContext);
    }

    /**
     * Writes five flags as bytes, 1 for true and 0 for false. The order must stay in step with the
     * Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (nativeShouldExtractIssuingDate(nativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractValidUntil(nativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldReturnFacePhoto(nativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldReturnSignaturePhoto(nativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldReturnFullDocumentPhoto(nativeContext) ? 1 : 0));
    }

    public static final Parcelable.Creator<SerbianIDFrontSideRecognizerSettings> CREATOR = new Parcelable.Creator<SerbianIDFrontSideRecognizerSettings>() {
        public SerbianIDFrontSideRecognizerSettings createFromParcel(Parcel in) {
            return new SerbianIDFrontSideRecognizerSettings(in);
        }

        public SerbianIDFrontSideRecognizerSettings[] newArray(int size) {
            return new SerbianIDFrontSideRecognizerSettings[size];
        }
    };

    /**
     * Reads the five bytes in write order. Only the value 1 is taken as true.
     */
    private SerbianIDFrontSideRecognizerSettings(Parcel in) {
        this.nativeContext = nativeConstruct();
        nativeSetExtractIssuingDate(nativeContext, in.readByte() == (byte) 1);
        nativeSetExtractValidUntil(nativeContext, in.readByte() == (byte) 1);
        nativeSetReturnFacePhoto(nativeContext, in.readByte() == (byte) 1);
        nativeSetReturnSignaturePhoto(nativeContext, in.readByte() == (byte) 1);
        nativeSetReturnFullDocumentPhoto(nativeContext, in.readByte() == (byte) 1);
    }
}
