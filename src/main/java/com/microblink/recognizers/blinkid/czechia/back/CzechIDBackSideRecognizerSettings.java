/*
 * Keeps one option, whether to display the full document image, in a native settings object
 * reached through the inherited mNativeContext handle that nativeConstruct sets. The option is
 * read from native code and sent through a Parcel as a single byte; the Parcel constructor builds
 * a new native object and applies that byte.
 */
package com.microblink.recognizers.blinkid.czechia.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

public class CzechIDBackSideRecognizerSettings extends RecognizerSettings {
    public final static String FULL_DOCUMENT_IMAGE = "BackCzIDFullDocument";

    private static native long nativeConstruct();


    public CzechIDBackSideRecognizerSettings() {
        mNativeContext = nativeConstruct();
    }

    private static native void nativeSetDisplayFullDocumentImage(long nativeHandle, boolean displayFullDocumentImage);
    /**
     * Forwards to native state; shouldDisplayFullDocumentImage reads the same native value back.
     */
    public void setDisplayFullDocumentImage(boolean displayFullDocumentImage) {
        nativeSetDisplayFullDocumentImage(mNativeContext, displayFullDocumentImage);
    }

    private static native boolean nativeShouldDisplayFullDocumentImage(long nativeHandle);
    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage(mNativeContext);
    }

    // Parcelable

    public static final Parcelable.Creator<CzechIDBackSideRecognizerSettings> CREATOR = new Parcelable.Creator<CzechIDBackSideRecognizerSettings>() {

        @Override
        public CzechIDBackSideRecognizerSettings createFromParcel(Parcel source) {
            return new CzechIDBackSideRecognizerSettings(source);
        }

        @Override
        public CzechIDBackSideRecognizerSettings[] newArray(int size) {
            return new CzechIDBackSideRecognizerSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false, the single byte the Parcel constructor expects.
        dest.writeByte((byte) (nativeShouldDisplayFullDocumentImage(mNativeContext) ? 1 : 0));
    }

    /**
     * A new native object is made because no handle is parceled; only a byte equal to 1 turns the
     * option on.
     */
    private CzechIDBackSideRecognizerSettings(Parcel source) {
        mNativeContext = nativeConstruct();
        nativeSetDisplayFullDocumentImage(mNativeContext, source.readByte() == 1);
    }
}
