package com.microblink.recognizers.blinkocr.parser.regex;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.engine.BlinkOCREngineOptions;
import com.microblink.recognizers.blinkocr.parser.OcrParserSettings;

/**
 *  OCR parser settings for arbitrary regular expressions.
 */

public class RegexParserSettings extends OcrParserSettings  implements  Parcelable {

    /**
     * Initializes a new {@link RegexParserSettings} object.
     *
     * @param regex regular expression for which to match text on Blinkocr image. Can not be null
     */
    public RegexParserSettings(String regex) {
        nativeHandle = nativeConstruct();
        // The field initializer has already created default engine options, so the native side is
        // linked to those defaults before the regex is set.
        nativeSetOcrEngineOptions(this.nativeHandle, ocrEngineOptions.getNativeContext());
        // A null or invalid regex throws here after the native object already exists.
        setRegex(regex);
    }

    /**
     * Initializes a new {@link RegexParserSettings} object
     *
     * @param regex              regular expression for which to match text on Blinkocr image. Can not be null
     * @param ocrEngineOptions   OCR engine options for recognition. Can not be null
     */
    public RegexParserSettings(String regex, BlinkOCREngineOptions ocrEngineOptions) {
        nativeHandle = nativeConstruct();
        setOcrEngineOptions(ocrEngineOptions);
        setRegex(regex);
    }

    /**
     * Sets regular expression to match text in OCR output.
     *
     * @param regex regular expression
     */
    public void setRegex(String regex) {
        if (regex == null) {
            throw new NullPointerException("Regular expression cannot be null!");
        }
        // The native side returns null on success, or an error message when the expression is
        // rejected.
        String error = nativeSetRegex(nativeHandle, regex);
        if (error != null) {
            throw new IllegalArgumentException("Failed to set regex due to error: " + error);
        }
    }

    /**
     * Gets regular expression used to match the text on OCR output.
     */
    public String getRegex() {
        return nativeGetRegex(nativeHandle);
    }

    /**
     * Sets OCR engine options specific to OCR engine.
     *
     * @param ocrEngineOptions the ocr engine options instance. Can not be null.
     */
    public void setOcrEngineOptions(BlinkOCREngineOptions ocrEngineOptions) {
        if (ocrEngineOptions == null) {
            throw new NullPointerException("OCR engine options cannot be null");
        }
        // The Java reference is kept so that getOcrEngineOptions and writeToParcel can return and
        // serialize the same options object the native side uses.
        this.ocrEngineOptions = ocrEngineOptions;
        nativeSetOcrEngineOptions(this.nativeHandle, ocrEngineOptions.getNativeContext());
    }

    /**
     * Sets whether to use sieve for filtering characters in processed blinkocrImage prior to OCR.
     *
     * @param useSieve true if sieve will be used on processed image prior to OCR, false otherwise.
     */
    public void setUseSieve(boolean useSieve) {
            nativeSetUseSieve(nativeHandle,  useSieve);
    }

    /**
     *  Get whether sieve is used in image processing prior to OCR.
     *
     * @return true if sieve will be used prior to OCR, false if not.
     */
    public boolean isUsingSieve() {
           return nativeIsUsingSieve(nativeHandle);
    }

    /**
     * Sets whether the regex should match on whitespace as word boundary in the beginning of the OCR text.
     *
     * @param mustStartWithWhitespace  whether regex matching should only be performed on starting whiteword.
     */
    public void setMustStartWithWhitespace(boolean mustStartWithWhitespace) {
        nativeSetMustStartWithWhitespace(nativeHandle, mustStartWithWhitespace);
    }

    /**
     * Gets whether the regex should match on whitespace as word boundary in the beginning of the OCR text.
     *
     * @return whether regex matching should be only performed on starting whiteword.
     */
    public boolean isMustStartWithWhitespace() {
        return nativeIsMustStartWithWhitespace(nativeHandle);
    }

    /**
     * Sets whether the regex should match on whitespace as word boundary in the end of the OCR text.
     *
     * @param mustEndWithWhitespace  whether regex matching should only be performed on ending whiteword.
     */
    public void setMustEndWithWhitespace(boolean mustEndWithWhitespace) {
        nativeSetMustEndWithWhitespace(this.nativeHandle, mustEndWithWhitespace);
    }

    /**
     * Gets whether the regex should match on whitespace as word boundary in the end of the OCR text.
     *
     * @return whether regex matching should be only performed on ending whiteword.
     */
    public boolean isMustEndWithWhitespace() {
        return nativeIsMustEndWithWhitespace(nativeHandle);
    }

    /**
     * Gets the OCR Engine Options that will be used for OCR
     *
     * @return  BlinkOCREngineOptions object filled with parameters for OCR
     */
    public BlinkOCREngineOptions getOcrEngineOptions() {
        return ocrEngineOptions;
    }

    /**
     * This runs before either constructor body. As a result the one-argument constructor always
     * has a non-null default to pass to the native side.
     */
    private BlinkOCREngineOptions ocrEngineOptions = new BlinkOCREngineOptions();

    public static final Parcelable.Creator<com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings> CREATOR = new Parcelable.Creator<com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings>() {

        public com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings createFromParcel(Parcel parcel) {
            return new com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings(parcel);
        }

        public com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings[] newArray(int size) {
            return new com.microblink.recognizers.blinkocr.parser.regex.RegexParserSettings[size];
        }

    };

    /**
     * Parcel constructor. Reads must follow the same order as writeToParcel: parent fields, regex,
     * three flag bytes, then engine options.
     */
    private RegexParserSettings(Parcel parcel) {
        super();
        this.nativeHandle = nativeConstruct();
        super.readFromParcel(parcel);
        // This calls the native setter directly, so a returned error string is ignored and no
        // exception is thrown during unparcelling.
        this.nativeSetRegex(this.nativeHandle, parcel.readString());
        this.nativeSetUseSieve(this.nativeHandle, parcel.readByte() == 1);
        this.nativeSetMustStartWithWhitespace(this.nativeHandle, parcel.readByte() == 1);
        this.nativeSetMustEndWithWhitespace(this.nativeHandle, parcel.readByte() == 1);
        // This replaces the default options created by the field initializer with the parcelled
        // ones. A null value here would fail on the next line.
        this.ocrEngineOptions = parcel.readParcelable(BlinkOCREngineOptions.class.getClassLoader());
        nativeSetOcrEngineOptions(this.nativeHandle, ocrEngineOptions.getNativeContext());
    }

    public int describeContents() {
        return super.describeContents();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The values are read back from the native object rather than from Java fields, because
        // only the native side holds the regex and the flags.
        out.writeString(this.nativeGetRegex(this.nativeHandle));
        // Booleans are stored as a single byte, 1 or 0, and are read back by comparing with 1.
        out.writeByte(this.nativeIsUsingSieve(this.nativeHandle) ? (byte) 1 : (byte) 0);
        out.writeByte(this.nativeIsMustStartWithWhitespace(this.nativeHandle) ? (byte) 1 : (byte) 0);
        out.writeByte(this.nativeIsMustEndWithWhitespace(this.nativeHandle) ? (byte) 1 : (byte) 0);
        out.writeParcelable(ocrEngineOptions, 0);
    }

    private static native long nativeConstruct();
    private static native String nativeSetRegex(long handle, String regex);
    private static native String nativeGetRegex(long handle);
    private static native void nativeSetUseSieve(long handle, boolean useSieve);
    private static native boolean nativeIsUsingSieve(long handle);
    private static native boolean nativeIsMustStartWithWhitespace(long handle);
    private static native void nativeSetMustStartWithWhitespace(long handle, boolean mustStartWithWhitespace);
    private static native boolean nativeIsMustEndWithWhitespace(long handle);
    private static native void nativeSetMustEndWithWhitespace(long handle, boolean mustEndWithWhitespace);
    private static native void nativeSetOcrEngineOptions(long handle, long optionsContext);


}
