package com.microblink.recognizers.blinkocr.parser.topup;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.parser.OcrParserSettings;

/**
 * OCR parser settings for top up card code.
 */
public class TopUpParserSettings extends OcrParserSettings {
    /**
     * Prefix presets for top up card code settings.
     */
    public static enum TopUpPrefix {
        /**
         * 123 prefix preset.
         */
        TOP_UP_PREFIX_123,
        /**
         * 103 prefix preset.
         */
        TOP_UP_PREFIX_103,
        /**
         * 131 prefix preset.
         */
        TOP_UP_PREFIX_131,
        /**
         * Generic prefix preset.
         */
        TOP_UP_PREFIX_GENERIC,
        /**
         * Internal constant representing number of constants in this enum.
         * Do not use.
         */
        TOP_UP_PREFIX_COUNT
    }

    /**
     * Initializes a new {@link TopUpParserSettings} object with preset parameters.
     *
     * @param topupPrefix prefix preset used for top up code
     */
    public TopUpParserSettings(TopUpPrefix topupPrefix) {
        if (topupPrefix == null) {
            throw new IllegalArgumentException("Constructor argument topupPrefix must not be null");
        }
        this.nativeHandle = nativeConstruct();
        // The ordinal is passed as the native preset id, so reordering or inserting enum constants
        // changes which preset is chosen.
        TopUpParserSettings.nativeSetPreset(this.nativeHandle, topupPrefix.ordinal());
    }

    /**
     * Initializes a new {@link TopUpParserSettings} object with custom prefix string and fixed length
     *
     * @param prefixString string containing a prefix used for matching ussd code
     * @param ussdCodeLength length of the ussd code
     */
    public TopUpParserSettings(String prefixString, int ussdCodeLength) {
        // Only the string is checked for null here. The length is passed to the native side
        // without any range check.
        if (prefixString == null) {
            throw new IllegalArgumentException("Constructor argument prefixString must not be null");
        }
        this.nativeHandle = nativeConstruct();

        // The prefix is set before the length. Both go directly to the native object with no
        // Java-side validation.
        this.setPrefixString(prefixString);
        this.setUSSDCodeLength(ussdCodeLength);
    }

    /**
     * Set prefix string to be used for matching USSD code.
     *
     * @param prefixString string containing a prefix used for matching ussd code
     */
    public void setPrefixString(String prefixString) {
        nativeSetPrefixString(nativeHandle, prefixString);
    }

    /**
     * Get prefix string to be used for matching USSD code.
     *
     * @return current prefix string
     */
    public String getPrefixString() {
        return nativeGetPrefixString(nativeHandle);
    }

    /**
     * Set the length of USSD code.
     *
     * @param ussdCodeLength a number of digits in top-up ussd code.
     */
    public void setUSSDCodeLength(int ussdCodeLength) {
        nativeSetUSSDCodeLength(nativeHandle, ussdCodeLength);
    }

    /**
     * Gets the length of USSD code
     *
     * @return length of the USSD code
     */
    public int getUSSDCodeLength() {
        return nativeGetUSSDCodeLength(nativeHandle);
    }

    /**
     * Set parser so that it does not require prefix
     *
     * @param allowNoPrefix true if no prefix is allowed, false otherwise
     */
    public void setAllowNoPrefix(boolean allowNoPrefix) {
        nativeSetAllowNoPrefix(nativeHandle, allowNoPrefix);
    }

    /**
     * Gets whether no prefix is allowed
     *
     * @return true if no prefix is allowed, false otherwise
     */
    public boolean getAllowNoPrefix() {
        return nativeGetAllowNoPrefix(nativeHandle);
    }

    /**
     * Set whether to output the code without prefix.
     *
     * @param returnCodeWithoutPrefix  true to return code without prefix, false otherwise
     */
    public void setReturnCodeWithoutPrefix(boolean returnCodeWithoutPrefix) {
        nativeSetReturnCodeWithoutPrefix(nativeHandle, returnCodeWithoutPrefix);
    }

    /**
     * Gets whether top up code won't contain prefix.
     *
     * @return true if top up code won't contain prefix, false if it will
     */
    public boolean getReturnCodeWithoutPrefix() {
        return nativeGetReturnCodeWithoutPrefix(nativeHandle);
    }



    public static final Parcelable.Creator<com.microblink.recognizers.blinkocr.parser.topup.TopUpParserSettings> CREATOR = new Parcelable.Creator<com.microblink.recognizers.blinkocr.parser.topup.TopUpParserSettings>() {

        public com.microblink.recognizers.blinkocr.parser.topup.TopUpParserSettings createFromParcel(Parcel parcel) {
            return new com.microblink.recognizers.blinkocr.parser.topup.TopUpParserSettings(parcel);
        }

        public com.microblink.recognizers.blinkocr.parser.topup.TopUpParserSettings[] newArray(int size) {
            return new com.microblink.recognizers.blinkocr.parser.topup.TopUpParserSettings[size];
        }

    };

    /**
     * Parcel constructor. Reads must follow the order in writeToParcel: parent fields, prefix,
     * length, allow-no-prefix as an int, return-without-prefix as a byte.
     */
    private TopUpParserSettings(Parcel parcel) {
        super();
        this.nativeHandle = nativeConstruct();
        super.readFromParcel(parcel);

        nativeSetPrefixString(nativeHandle, parcel.readString());
        nativeSetUSSDCodeLength(nativeHandle, parcel.readInt());
        // This flag was written with writeInt, not writeByte, so it must be read with readInt to
        // keep the parcel aligned.
        nativeSetAllowNoPrefix(nativeHandle, parcel.readInt() == 1);
        // This flag was written as a single byte, unlike the int flag just before it.
        nativeSetReturnCodeWithoutPrefix(nativeHandle, parcel.readByte() == 1);
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(nativeGetPrefixString(nativeHandle));
        out.writeInt(nativeGetUSSDCodeLength(nativeHandle));
        // This is written as an int while the next flag is written as a byte. Changing either one
        // breaks older parcels and the matching reader.
        out.writeInt(nativeGetAllowNoPrefix(nativeHandle) ? 1 : 0);
        out.writeByte(nativeGetReturnCodeWithoutPrefix(nativeHandle) ? (byte) 1 : (byte) 0);
    }

    private static native long nativeConstruct();
    private static native void nativeSetPreset(long handle, int preset);
    public static native void nativeSetPrefixString(long handle, String prefixString);
    public static native String nativeGetPrefixString(long handle);
    public static native void nativeSetUSSDCodeLength(long handle, int ussdCodeLength);
    public static native int nativeGetUSSDCodeLength(long handle);
    public static native void nativeSetAllowNoPrefix(long handle, boolean allowNoPrefix);
    public static native boolean nativeGetAllowNoPrefix(long handle);
    public static native void nativeSetReturnCodeWithoutPrefix(long handle, boolean returnCodeWithoutPrefix);
    public static native boolean nativeGetReturnCodeWithoutPrefix(long handle);
}
