/*
 * Configures the native license plate OCR parser. Each instance owns a native object whose handle
 * is kept in the inherited nativeHandle. The class adds no settings of its own, so a parcel round
 * trip carries only what the superclass reads and writes.
 */
package com.microblink.recognizers.blinkocr.parser.licenseplates;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.parser.OcrParserSettings;

/**
 * OCR parser settings for License plates.
 */
public class LicensePlatesParserSettings extends OcrParserSettings {

    /**
     * Initializes a new {@link LicensePlatesParserSettings} object with default parameters.
     */
    public LicensePlatesParserSettings() {
        // All parser defaults come from the native object made by nativeConstruct; nothing else is
        // set on the Java side.
        this.nativeHandle = nativeConstruct();
    }

    public static final Parcelable.Creator<com.microblink.recognizers.blinkocr.parser.licenseplates.LicensePlatesParserSettings> CREATOR = new Parcelable.Creator<com.microblink.recognizers.blinkocr.parser.licenseplates.LicensePlatesParserSettings>() {

        // Android unparcels through CREATOR, so this is the only path into the private parcel
        // constructor.
        public com.microblink.recognizers.blinkocr.parser.licenseplates.LicensePlatesParserSettings createFromParcel(Parcel parcel) {
            return new com.microblink.recognizers.blinkocr.parser.licenseplates.LicensePlatesParserSettings(parcel);
        }

        public com.microblink.recognizers.blinkocr.parser.licenseplates.LicensePlatesParserSettings[] newArray(int size) {
            return new com.microblink.recognizers.blinkocr.parser.licenseplates.LicensePlatesParserSettings[size];
        }

    };

    /**
     * The parcel carries no handle, so a fresh native object is created first, and only then does
     * super.readFromParcel restore the base settings.
     */
    private LicensePlatesParserSettings(Parcel parcel) {
        super();
        this.nativeHandle = nativeConstruct();
        super.readFromParcel(parcel);
    }

    private static native long nativeConstruct();

}
