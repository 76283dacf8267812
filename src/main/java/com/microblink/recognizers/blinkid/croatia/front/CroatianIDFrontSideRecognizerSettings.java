/*
 * Holds the options of a Croatian ID front-side recognizer in a native settings object whose
 * handle, the inherited mNativeContext, is set by nativeConstruct; every setter and should method
 * passes that handle to a static native call, so no option value is kept in Java fields. Seven
 * boolean options, four field extractions and three image displays, are read back from native code
 * when parceling and written as one byte each. Unparceling builds a new native object and applies
 * the same bytes in the same order, so the two lists must change together or every later option
 * shifts to the wrong setting.
 */
package com.microblink.recognizers.blinkid.croatia.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

public class CroatianIDFrontSideRecognizerSettings extends RecognizerSettings {

    public final static String SIGNATURE_IMAGE_NAME = "Signature";
    public final static String FACE_IMAGE_NAME = "Face";
    public final static String FULL_DOCUMENT_IMAGE = "FrontCroIDFullDocument";

    /**
     * Creates a new native settings object and returns its handle; each constructor calls it once,
     * so every Java instance gets its own native object.
     */
    private static native long nativeConstruct();

    /**
     * Options start at whatever defaults the new native object has and change only through the
     * setters below.
     */
    public CroatianIDFrontSideRecognizerSettings() {
        mNativeContext = nativeConstruct();
    }

    /**
     * Each setter writes straight into native state and the matching should method reads it back
     * from there, so there is no Java copy to keep in sync.
     */
    private static native void nativeSetExtractSex(long nativeHandle, boolean enabled);
    public void setExtractSex(boolean enabled) {
        nativeSetExtractSex(mNativeContext, enabled);
    }

    private static native boolean nativeShouldExtractSex(long mNativeContext);
    public boolean shouldExtractSex() {
        return nativeShouldExtractSex(mNativeContext);
    }

    private static native void nativeSetExtractCitizenship(long nativeHandle, boolean enabled);
    public void setExtractCitizenship(boolean enabled) {
        nativeSetExtractCitizenship(mNativeContext, enabled);
    }

    private static native boolean nativeShouldExtractCitizenship(long mNativeContext);
    public boolean shouldExtractCitizenship() {
        return nativeShouldExtractCitizenship(mNativeContext);
    }

    private static native void nativeSetExtractDateOfBirth(long nativeHandle, boolean enabled);
    public void setExtractDateOfBirth(boolean enabled) {
        nativeSetExtractDateOfBirth(mNativeContext, enabled);
    }

    private static native boolean nativeShouldExtractDateOfBirth(long mNativeContext);
    public boolean shouldExtractDateOfBirth() {
        return nativeShouldExtractDateOfBirth(mNativeContext);
    }

    private static native void nativeSetExtractDateOfExpiry(long nativeHandle, boolean enabled);
    public void setExtractDateOfExpiry(boolean enabled) {
        nativeSetExtractDateOfExpiry(mNativeContext, enabled);
    }

    private static native boolean nativeShouldExtractDateOfExpiry(long mNativeContext);
    public boolean shouldExtractDateOfExpiry() {
        return nativeShouldExtractDateOfExpiry(mNativeContext);
    }

    private static native void nativeSetDisplayFaceImage(long nativeHandle, boolean enabled);
    public void setDisplayFaceImage(boolean enabled) {
        nativeSetDisplayFaceImage(mNativeContext, enabled);
    }

    private static native boolean nativeShouldDisplayFaceImage(long mNativeContext);
    public boolean shouldDisplayFaceImage() {
        return nativeShouldDisplayFaceImage(mNativeContext);
    }

    private static native void nativeSetDisplaySignatureImage(long nativeHandle, boolean enabled);
    public void setDisplaySignatureImage(boolean enabled) {
        nativeSetDisplaySignatureImage(mNativeContext, enabled);
    }

    private static native boolean nativeShouldDisplaySignatureImage(long mNativeContext);
    public boolean shouldDisplaySignatureImage() {
        return nativeShouldDisplaySignatureImage(mNativeContext);
    }

    private static native void nativeSetDisplayFullDocumentImage(long nativeHandle, boolean enabled);
    public void setDisplayFullDocumentImage(boolean enabled) {
        nativeSetDisplayFullDocumentImage(mNativeContext, enabled);
    }

    private static native boolean nativeShouldDisplayFullDocumentImage(long mNativeContext);
    public boolean shouldDisplayFullDocumentImage() {
        return nativeShouldDisplayFullDocumentImage(mNativeContext);
    }


    // Parcelable

    public static final Parcelable.Creator<CroatianIDFrontSideRecognizerSettings> CREATOR = new Parcelable.Creator<CroatianIDFrontSideRecognizerSettings>() {

        // Delegates to the private Parcel constructor, which reads the bytes in the exact order
        // writeToParcel wrote them.
        @Override
        public CroatianIDFrontSideRecognizerSettings createFromParcel(Parcel source) {
            return new CroatianIDFrontSideRecognizerSettings(source);
        }

        @Override
        public CroatianIDFrontSideRecognizerSettings[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            return new CroatianIDFrontSideRecognizerSettings[size];
        }
    };

    /**
     * Only these seven bytes are written; no superclass state goes into the Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each option becomes byte 1 or 0; for example, extracting sex only with all else off
        // writes 1,0,0,0,0,0,0.
        dest.writeByte((byte) (nativeShouldExtractSex(mNativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractCitizenship(mNativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractDateOfBirth(mNativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldExtractDateOfExpiry(mNativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldDisplayFaceImage(mNativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldDisplaySignatureImage(mNativeContext) ? 1 : 0));
        dest.writeByte((byte) (nativeShouldDisplayFullDocumentImage(mNativeContext) ? 1 : 0));
    }


    /**
     * The writing side's native handle is never parceled, so a fresh native object is created here
     * before any option is applied.
     */
    private CroatianIDFrontSideRecognizerSettings(Parcel source) {
        mNativeContext = nativeConstruct();
        // Only a byte equal to 1 reads as true; any other value turns the option off, and each
        // read must match its position in writeToParcel.
        nativeSetExtractSex(mNativeContext, source.readByte() == 1);
        nativeSetExtractCitizenship(mNativeContext, source.readByte() == 1);
        nativeSetExtractDateOfBirth(mNativeContext, source.readByte() == 1);
        nativeSetExtractDateOfExpiry(mNativeContext, source.readByte() == 1);
        nativeSetDisplayFaceImage(mNativeContext, source.readByte() == 1);
        nativeSetDisplaySignatureImage(mNativeContext, source.readByte() == 1);
        nativeSetDisplayFullDocumentImage(mNativeContext, source.readByte() == 1);
    }
}
