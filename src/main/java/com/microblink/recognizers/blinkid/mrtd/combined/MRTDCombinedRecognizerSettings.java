/*
 * Holds image-output options for the combined MRTD recognizer in a native object referenced by
 * nativeHandle, with each getter and setter forwarding to a static native function. Six boolean
 * flags are kept, one return flag and one encode flag for each of the face, full document and MRZ
 * images. The combined result reads those images as byte arrays under keys built from these names
 * plus ".Image", for example "Face.Image". Parcelling writes the six flags as bytes in a fixed
 * order, and the parcel constructor creates a new native object and replays them in that same
 * order.
 */
package com.microblink.recognizers.blinkid.mrtd.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;

/**
 * Settings for MRTD combined recognizer.
 */
public class MRTDCombinedRecognizerSettings extends CombinedRecognizerSettings {

    /**
     * Android rebuilds settings through this creator; the private constructor allocates a new
     * native object for the copy.
     */
    public static final Parcelable.Creator<MRTDCombinedRecognizerSettings> CREATOR = new Parcelable.Creator<MRTDCombinedRecognizerSettings>() {
        @Override
        public MRTDCombinedRecognizerSettings createFromParcel(Parcel parcel) {
            return new MRTDCombinedRecognizerSettings(parcel);
        }

        @Override
        public MRTDCombinedRecognizerSettings[] newArray(int size) {
            return new MRTDCombinedRecognizerSettings[size];
        }
    };

    /**
     * Constant representing name of color image of face, if returned.
     */
    public static final String FACE_IMAGE_NAME = "Face";
    /**
     * Constant representing name of full document image display, if returned.
     */
    public static final String FULL_DOCUMENT_IMAGE_FRONT = "DocumentFaceFullDocument";
    /**
     * Constant representing name of  the name of full document image display, if returned.
     */
    public static final String FULL_DOCUMENT_IMAGE_BACK = "MRTD";

    /**
     * All accessors pass nativeHandle to native code, so the native object is created here before
     * any of them can be called.
     */
    public MRTDCombinedRecognizerSettings() {
        nativeHandle = nativeConstruct();
    }

    /**
     * Whether the face image is produced; MRTDCombinedRecognitionResult reads it under
     * "Face.Image", matching FACE_IMAGE_NAME.
     */
    public void setReturnFaceImage(boolean returnFaceImage) {
        nativeSetReturnFaceImage(nativeHandle, returnFaceImage);
    }

    public boolean shouldReturnFaceImage() {
        return nativeShouldReturnFaceImage(nativeHandle);
    }

    /**
     * Set separately from the return flag; getEncodedFaceImage returns the face as a byte[].
     */
    public void setEncodeFaceImage(boolean encodeFaceImage) {
        nativeSetEncodeFaceImage(nativeHandle, encodeFaceImage);
    }

    public boolean shouldEncodeFaceImage() {
        return nativeShouldEncodeFaceImage(nativeHandle);
    }

    /**
     * No name constant exists for this image; the combined result reads it under "MRZ.Image".
     */
    public void setReturnMRZImage(boolean returnMRZImage) {
        nativeSetReturnMRZImage(nativeHandle, returnMRZImage);
    }

    public boolean shouldReturnMRZImage() {
        return nativeShouldReturnMRZImage(nativeHandle);
    }

    public void setEncodeMRZImage(boolean encodeMRZImage) {
        nativeSetEncodeMRZImage(nativeHandle, encodeMRZImage);
    }

    public boolean shouldEncodeMRZImage() {
        return nativeShouldEncodeMRZImage(nativeHandle);
    }

    /**
     * Full document images come back under FULL_DOCUMENT_IMAGE_FRONT and FULL_DOCUMENT_IMAGE_BACK,
     * read by the result as "DocumentFaceFullDocument.Image" and "MRTD.Image".
     */
    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
        nativeSetReturnFullDocumentImage(nativeHandle, returnFullDocumentImage);
    }

    public boolean shouldReturnFullDocumentImage() {
        return nativeShouldReturnFullDocumentImage(nativeHandle);
    }

    /**
     * Paired with shouldEncodeFullDocumentImage; both use the same native flag.
     */
    public void setEncodeFullDocumentImag(boolean encodeFullDocumentImage) {
        nativeSetEncodeFullDocumentImage(nativeHandle, encodeFullDocumentImage);
    }

    public boolean shouldEncodeFullDocumentImage() {
        return nativeShouldEncodeFullDocumentImage(nativeHandle);
    }

    private MRTDCombinedRecognizerSettings(Parcel parcel) {
        // The handle must exist before the setters use it. The reads follow writeToParcel exactly:
        // return face, full document and MRZ, then encode face, full document and MRZ. Reordering
        // either side shifts each later flag.
        nativeHandle = nativeConstruct();
        // A byte of 1 reads as true, and any other value reads as false.
        nativeSetReturnFaceImage(nativeHandle, parcel.readByte() == 1);
        nativeSetReturnFullDocumentImage(nativeHandle, parcel.readByte() == 1);
        nativeSetReturnMRZImage(nativeHandle, parcel.readByte() == 1);
        nativeSetEncodeFaceImage(nativeHandle, parcel.readByte() == 1);
        nativeSetEncodeFullDocumentImage(nativeHandle, parcel.readByte() == 1);
        nativeSetEncodeMRZImage(nativeHandle, parcel.readByte() == 1);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Values come from the native object, since this class keeps no flag fields of its own.
        parcel.writeByte((byte) (nativeShouldReturnFaceImage(nativeHandle) ? 1 : 0));
        parcel.writeByte((byte) (nativeShouldReturnFullDocumentImage(nativeHandle) ? 1 : 0));
        parcel.writeByte((byte) (nativeShouldReturnMRZImage(nativeHandle) ? 1 : 0));
        parcel.writeByte((byte) (nativeShouldEncodeFaceImage(nativeHandle) ? 1 : 0));
        parcel.writeByte((byte) (nativeShouldEncodeFullDocumentImage(nativeHandle) ? 1 : 0));
        parcel.writeByte((byte) (nativeShouldEncodeMRZImage(nativeHandle) ? 1 : 0));
    }

    ///////////////////////////////////////
    ////// NATIVE METHOD DEFINITIONS //////
    ///////////////////////////////////////
    private static native long nativeConstruct();
    /**
     * Each function takes the handle returned by nativeConstruct; setters and getters come in
     * pairs, one pair for each flag.
     */
    private static native void nativeSetReturnFaceImage(long nativeUSDLRecognizerSettings, boolean returnFaceImage);
    private static native boolean nativeShouldReturnFaceImage(long nativeUSDLRecognizerSettings);
    private static native void nativeSetEncodeFaceImage(long nativeUSDLRecognizerSettings, boolean encodeFaceImage);
    private static native boolean nativeShouldEncodeFaceImage(long nativeUSDLRecognizerSettings);
    private static native void nativeSetReturnFullDocumentImage(long nativeUSDLRecognizerSettings, boolean returnFullDocumentImage);
    private static native boolean nativeShouldReturnFullDocumentImage(long nativeUSDLRecognizerSettings);
    private static native void nativeSetEncodeFullDocumentImage(long nativeUSDLRecognizerSettings, boolean returnFullDocumentImage);
    private static native boolean nativeShouldEncodeFullDocumentImage(long nativeUSDLRecognizerSettings);
    private static native void nativeSetReturnMRZImage(long nativeUSDLRecognizerSettings, boolean returnFullDocumentImage);
    private static native boolean nativeShouldReturnMRZImage(long nativeUSDLRecognizerSettings);
    private static native void nativeSetEncodeMRZImage(long nativeUSDLRecognizerSettings, boolean encodeFullDocumentImage);
    private static native boolean nativeShouldEncodeMRZImage(long nativeUSDLRecognizerSettings);
}
