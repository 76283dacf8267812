/*
 * Holds the Slovenian ID back-side recognizer options in a native object whose handle is the
 * inherited nativeContext, and every getter and setter passes that handle to a static native
 * method. The options cover extracting the authority, extracting the date of issue and displaying
 * the full document image. Parcelling writes these three flags as single bytes, and the Parcel
 * constructor rebuilds a new native object from them in the same order.
 */
package com.microblink.recognizers.blinkid.slovenia.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

public class SlovenianIDBackSideRecognizerSettings extends RecognizerSettings {

    /**
     * Name under which the back-side full document image appears in the result. The combined
     * Slovenian settings use the same value for FULL_DOCUMENT_IMAGE_BACK.
     */
    public static final String FULL_DOCUMENT_IMAGE = "BackSlovenianIDFullDocument";

    /**
     * Creates a new recognizer settings object, configure with default parameters.
     */
    public SlovenianIDBackSideRecognizerSettings() {
        // The handle is created here because every accessor below hands it straight to native
        // code.
        this.nativeContext = nativeConstruct();
    }

    public void setExtractAuthority(boolean extractAuthority) {
        nativeSetExtractAuthority(nativeContext, extractAuthority);
    }

    public boolean shouldExtractAuthority() {
        return nativeShouldExtractAuthority(nativeContext);
    }

    public void setExtractDateOfIssue(boolean extractDateOfIssue) {
        nativeSetExtractDateOfIssue(nativeContext, extractDateOfIssue);
    }

    public boolean shouldExtractDateOfIssue() {
        return nativeShouldExtractDateOfIssue(nativeContext);
    }

    public void setDisplayFullDocumentImage( boolean displayFullDocument ) {
        nativeSetDisplayFullDocumentImage( nativeContext, displayFullDocument );
    }

    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage( nativeContext );
    }

    // -----------------
    // Parcelable part
    // -----------------

    public static final Parcelable.Creator<SlovenianIDBackSideRecognizerSettings> CREATOR =
            new Creator<SlovenianIDBackSideRecognizerSettings>() {
        @Override
        public SlovenianIDBackSideRecognizerSettings createFromParcel(Parcel source) {
            return new SlovenianIDBackSideRecognizerSettings(source);
        }

        @Override
        public SlovenianIDBackSideRecognizerSettings[] newArray(int size) {
            return new SlovenianIDBackSideRecognizerSettings[size];
        }
    };

    /**
     * The read order is authority, date of issue, full document image, matching writeToParcel.
     * Changing one side without the other would assign bytes to the wrong flags. Only a byte equal
     * to 1 sets a flag.
     */
    private SlovenianIDBackSideRecognizerSettings(Parcel in) {
        this.nativeContext = nativeConstruct();
        nativeSetExtractAuthority(nativeContext, in.readByte() == 1);
        nativeSetExtractDateOfIssue(nativeContext, in.readByte() == 1);
        nativeSetDisplayFullDocumentImage( nativeContext, in.readByte() == 1 );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values are queried from native code at write time, so the parcel reflects any setter
        // calls made before it. For example, with only date-of-issue extraction on, the bytes
        // written are 0, 1, 0.
        dest.writeByte(nativeShouldExtractAuthority(nativeContext) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldExtractDateOfIssue(nativeContext) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldDisplayFullDocumentImage(nativeContext) ? (byte) 1 : 0);
    }

    private static native long nativeConstruct();
    private static native void nativeSetExtractAuthority(long nativeContext, boolean extractAuthority);
    private static native boolean nativeShouldExtractAuthority(long nativeContext);
    private static native void nativeSetExtractDateOfIssue(long nativeContext, boolean extractDateOfIssue);
    private static native boolean nativeShouldExtractDateOfIssue(long nativeContext);
    private static native void nativeSetDisplayFullDocumentImage( long nativeContext, boolean displayFullDocument );
    private static native boolean nativeShouldDisplayFullDocumentImage( long nativeContext );
}
