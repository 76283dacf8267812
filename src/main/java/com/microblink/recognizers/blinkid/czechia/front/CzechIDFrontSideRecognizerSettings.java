package com.microblink.recognizers.blinkid.czechia.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings which configure Czech Front. Settings include various cropping settings which are available on Czech Id cards
 */
public class CzechIDFrontSideRecognizerSettings extends RecognizerSettings {

    /**
     * These names are the prefixes under which the cropped images are stored in the result, for
     * example "FrontCzIDFullDocument" becomes "FrontCzIDFullDocument.Image" in the combined
     * result.
     */
    public static final String FACE_IMAGE_NAME = "Face";
    public static final String SIGNATURE_IMAGE_NAME = "Signature";
    public static final String FULL_DOCUMENT_IMAGE = "FrontCzIDFullDocument";

    /**
     * Construct the CzechIDFrontSideRecognizerSettings and populates attribute with default values
     */
    public CzechIDFrontSideRecognizerSettings() {
        // Every setter and getter acts on this native handle, so it must be created before any of
        // them is called.
        nativeContext = nativeConstruct();
    }

    private static native long nativeConstruct();

    /**
     * If set to true, face image will be in RecognitionResult (face of document owner will be cropped)
     */
    public void setDisplayFaceImage(boolean displayFaceImage) {
        nativeSetDisplayFaceImage(nativeContext, displayFaceImage);
    }
    private static native void nativeSetDisplayFaceImage(long nativeContext, boolean displayFaceImage);

    /**
     * Check if should display face image inside the recognition result
     */
    public boolean shouldDisplayFaceImage() {
        return nativeShouldDisplayFaceImage(nativeContext);
    }

    private static native boolean nativeShouldDisplayFaceImage(long nativeContext);

    /**
     * If set to true, signature image will be displayed (signature of document owner will be cropped)
     */
    public void setDisplaySignatureImage(boolean displaySignatureImage) {
        nativeSetDisplaySignatureImage(nativeContext, displaySignatureImage);
    }
    private static native void nativeSetDisplaySignatureImage(long nativeContext, boolean displaySignatureImage);

    /**
     * Check if should display signature image
     */
    public boolean shouldDisplaySignatureImage() {
        return nativeShouldDisplaySignatureImage(nativeContext);
    }

    private static native boolean nativeShouldDisplaySignatureImage(long nativeContext);

    /**
     * If set to true, full document image will be displayed.
     */
    public void setDisplayFullDocumentImage(boolean displayFullDocumentImage) {
        nativeSetDisplayFullDocumentImage(nativeContext, displayFullDocumentImage);
    }
    private static native void nativeSetDisplayFullDocumentImage(long nativeContext, boolean displayFullDocumentImage);

    /**
     * Check if should display the full document image
     */
    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage(nativeContext);
    }

    private static native boolean nativeShouldDisplayFullDocumentImage(long nativeContext);

    public static final Parcelable.Creator<CzechIDFrontSideRecognizerSettings> CREATOR
            = new Parcelable.Creator<CzechIDFrontSideRecognizerSettings>() {
        @Override
        public CzechIDFrontSideRecognizerSettings createFromParcel(Parcel in) {
            return new CzechIDFrontSideRecognizerSettings(in);
        }

        @Override
        public CzechIDFrontSideRecognizerSettings[] newArray(int size) {
            return new CzechIDFrontSideRecognizerSettings[size];
        }
    };

    /**
     * A new native context is built with defaults and then overwritten, so values not written to
     * the parcel keep their defaults. The three bytes are read in the order writeToParcel writes
     * them: face, signature, full document. Only a byte equal to 1 reads as true.
     */
    private CzechIDFrontSideRecognizerSettings(Parcel in) {
        nativeContext = nativeConstruct();
        nativeSetDisplayFaceImage(nativeContext, in.readByte() == 1);
        nativeSetDisplaySignatureImage(nativeContext, in.readByte() == 1);
        nativeSetDisplayFullDocumentImage(nativeContext, in.readByte() == 1);
    }

    /**
     * Keep this order in step with the parcel constructor, or the flags are restored into the
     * wrong settings.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (nativeShouldDisplayFaceImage(nativeContext) ? 1 : 0));
        out.writeByte((byte) (nativeShouldDisplaySignatureImage(nativeContext) ? 1 : 0));
        out.writeByte((byte) (nativeShouldDisplayFullDocumentImage(nativeContext) ? 1 : 0));
    }
}
