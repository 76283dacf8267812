/*
 * Configures the native VIN OCR parser with the same layout: nativeConstruct gives the handle
 * stored in the inherited nativeHandle. There are no extra fields, so parceling goes through the
 * superclass alone.
 */
package com.microblink.recognizers.blinkocr.parser.vin;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.parser.OcrParserSettings;

/**
 * OCR parser settings for VIN.
 */
public class VinParserSettings extends OcrParserSettings {
    /**
     * Initializes a new {@link VinParserSettings} object with default parameters.
     */
    public VinParserSettings() {
        this.nativeHandle = nativeConstruct();
    }

    public static final Parcelable.Creator<com.microblink.recognizers.blinkocr.parser.vin.VinParserSettings> CREATOR = new Parcelable.Creator<com.microblink.recognizers.blinkocr.parser.vin.VinParserSettings>() {

        // Unparceling forwards to the private constructor, which rebuilds the native side.
        public com.microblink.recognizers.blinkocr.parser.vin.VinParserSettings createFromParcel(Parcel parcel) {
            return new com.microblink.recognizers.blinkocr.parser.vin.VinParserSettings(parcel);
        }

        public com.microblink.recognizers.blinkocr.parser.vin.VinParserSettings[] newArray(int size) {
            return new com.microblink.recognizers.blinkocr.parser.vin.VinParserSettings[size];
        }

    };

    /**
     * A new native object is built before super.readFromParcel, so the restored base settings land
     * on a valid handle rather than an unset one.
     */
    private VinParserSettings(Parcel parcel) {
        super();
        this.nativeHandle = nativeConstruct();
        super.readFromParcel(parcel);
    }

    private static native long nativeConstruct();
}
