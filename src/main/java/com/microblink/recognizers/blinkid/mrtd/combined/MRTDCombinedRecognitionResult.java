package com.microblink.recognizers.blinkid.mrtd.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognitionResult;
import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

public class MRTDCombinedRecognitionResult extends MRTDRecognitionResult implements CombinedRecognitionResult {

    public static final Parcelable.Creator<MRTDCombinedRecognitionResult> CREATOR = new Parcelable.Creator<MRTDCombinedRecognitionResult>() {
        @Override
        public MRTDCombinedRecognitionResult createFromParcel(Parcel parcel) {
            return new MRTDCombinedRecognitionResult(parcel);
        }

        @Override
        public MRTDCombinedRecognitionResult[] newArray(int size) {
            return new MRTDCombinedRecognitionResult[size];
        }
    };

    public MRTDCombinedRecognitionResult(long nativeContext, boolean unparsedResult, boolean unverifiedResult) {
        // No extra state; every value is read from the inherited result holder.
        super(nativeContext, unparsedResult, unverifiedResult);
    }

    /**
     * Returns color image of face, or <code>null</code> if no face image was returned.
     * Used by combined recognizers.
     * @return face image as an encoded image
     */
    public byte[] getEncodedFaceImage() {
        // Returns null when no face image is stored, and the cast throws if the entry is not a
        // byte array.
        return (byte[]) getResultHolder().getObject("Face.Image");
    }

    /**
     * Returns full image of the front side of document, as an encoded image.
     * @return full document image as an encoded image
     */
    public byte[] getEncodedFrontFullDocumentImage() {
        // The key starts with the FULL_DOCUMENT_IMAGE_FRONT name from
        // MRTDCombinedRecognizerSettings, followed by ".Image".
        return (byte[]) getResultHolder().getObject("DocumentFaceFullDocument.Image");
    }

    /**
     * Returns full image of the back side of document, as an encoded image.
     * @return full back document image as an encoded image
     */
    public byte[] getEncodedBackFullDocumentImage() {
        // The back side image is stored under the FULL_DOCUMENT_IMAGE_BACK name "MRTD" plus
        // ".Image".
        return (byte[]) getResultHolder().getObject("MRTD.Image");
    }

    /**
     * Returns image of the machine readable zone, as an encoded image.
     * @return mrz image as an encoded image
     */
    public byte[] getEncodedMachineReadableZoneImage() {
        return (byte[]) getResultHolder().getObject("MRZ.Image");
    }

    /**
     * Returns document data match indicator.
     * If both sides of document are scanned,
     * data from front and back side will be compared and this boolean will be true only if they
     * all matched.
     * @return true if data match, false if there was no document data match
     */
    @Override
    public boolean isDocumentDataMatch() {
        // Defaults to false when absent, so a result without a comparison reads as a mismatch.
        return getResultHolder().getBoolean("documentBothSidesMatch", false);
    }

    @Override
    public String getTitle() {
        return "MRTD Combined";
    }

    private MRTDCombinedRecognitionResult(Parcel parcel) {
        // The parcel is read entirely by the superclass, so this class writes no fields of its
        // own.
        super(parcel);
    }
}
