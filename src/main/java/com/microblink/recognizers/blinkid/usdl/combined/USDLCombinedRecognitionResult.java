package com.microblink.recognizers.blinkid.usdl.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkbarcode.usdl.USDLScanResult;
import com.microblink.recognizers.blinkid.CombinedRecognitionResult;

/**
 * A USDL barcode scan result that also reports whether the data from both document sides agree.
 */
public class USDLCombinedRecognitionResult extends USDLScanResult implements CombinedRecognitionResult {

    public USDLCombinedRecognitionResult(long nativeRecognitionResult, boolean wrapNative, boolean unregisterWhenFinalized) {
        super(nativeRecognitionResult, wrapNative, unregisterWhenFinalized);
    }

    public static final Parcelable.Creator<USDLCombinedRecognitionResult> CREATOR = new Parcelable.Creator<USDLCombinedRecognitionResult>() {
        @Override
        public USDLCombinedRecognitionResult createFromParcel(Parcel source) {
            return new USDLCombinedRecognitionResult(source);
        }

        @Override
        public USDLCombinedRecognitionResult[]
        newArray(int size) {
            return new USDLCombinedRecognitionResult[size];
        }
    };

    @Override
    public String getTitle() {
        return "USDL Combined";
    }

    @Override
    public boolean isDocumentDataMatch() {
        // Defaults to false when the match flag was never stored, so a missing entry reads as a
        // mismatch.
        return getResultHolder().getBoolean("documentBothSidesMatch", false);
    }

    /**
     * <p>
     * Get the encoded image of document's face.
     * </p>
     *
     * @return byte array containing encoded face image, or null if image is not extracted.
     */
    public byte[] getEncodedFaceImage() {
        // Returns null when no value is stored under this key; a non-byte[] value would throw
        // ClassCastException.
        return (byte[]) getResultHolder().getObject("Face.Image");
    }

    /**
     * <p>
     * Get the encoded full document front image.
     * </p>
     *
     * @return byte array containing encoded full document image, or null if image is not extracted
     */
    public
    byte[] getEncodedFrontFullDocumentImage() {
        // The key prefix equals FULL_DOCUMENT_IMAGE_FRONT in the settings class; keep both in
        // step.
        return (byte[]) getResultHolder().getObject("DocumentFaceFullDocument.Image");
    }

    /**
     * Reads only base state; this class parcels nothing extra.
     */
    protected USDLCombinedRecognitionResult(Parcel source) {
        super(source);
    }
}
