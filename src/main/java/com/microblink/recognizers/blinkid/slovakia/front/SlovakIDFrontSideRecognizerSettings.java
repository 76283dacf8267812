/*
 * Holds the Slovak ID front-side recognizer options in a native object reached through the
 * inherited nativeContext handle. Each getter and setter forwards that handle to a static native
 * call. Three flags are kept: whether the face, signature and full document images are displayed.
 * The class crosses process boundaries as a Parcelable by writing the three flags as one byte each
 * and rebuilding a fresh native object from them, so the write order and the read order must stay
 * identical.
 */
package com.microblink.recognizers.blinkid.slovakia.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

public class SlovakIDFrontSideRecognizerSettings extends RecognizerSettings {

    // name of the face image inside the returned result
    public static final String FACE_IMAGE_NAME = "Face";

    /**
     * Name of the signature image in the returned result, the counterpart of FACE_IMAGE_NAME.
     */
    public static final String SIGNATURE_IMAGE_NAME = "Signature";

    public static final String FULL_DOCUMENT_IMAGE = "FrontSvkIDFullDocument";

    /**
     * Creates a new recognizer settings object, configure with default parameters.
     */
    public SlovakIDFrontSideRecognizerSettings() {
        // The handle must be set before any getter or setter runs, since every one of them passes
        // it to native code.
        this.nativeContext = nativeConstruct();
    }

    public void setDisplayFaceImage( boolean displayFace ) {
        nativeSetDisplayFaceImage( nativeContext, displayFace );
    }

    public boolean shouldDisplayFaceImage() {
        return nativeShouldDisplayFaceImage( nativeContext );
    }

    public void setDisplaySignatureImage( boolean displaySignature ) {
        nativeSetDisplaySignatureImage( nativeContext, displaySignature );
    }

    public boolean shouldDisplaySignatureImage() {
        return nativeShouldDisplaySignatureImage( nativeContext );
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

    public static final Parcelable.Creator<SlovakIDFrontSideRecognizerSettings> CREATOR =
            new Creator<SlovakIDFrontSideRecognizerSettings>() {
        @Override
        public SlovakIDFrontSideRecognizerSettings createFromParcel(Parcel source) {
            return new SlovakIDFrontSideRecognizerSettings(source);
        }

        @Override
        public SlovakIDFrontSideRecognizerSettings[] newArray(int size) {
            return new SlovakIDFrontSideRecognizerSettings[size];
        }
    };

    /**
     * Builds a new native object rather than reusing the sender's handle, then replays the flags
     * in the order writeToParcel wrote them: face, signature, full document. A byte of 1 reads as
     * true and any other value reads as false.
     */
    private SlovakIDFrontSideRecognizerSettings(Parcel in) {
        this.nativeContext = nativeConstruct();
        nativeSetDisplayFaceImage( nativeContext, in.readByte() == 1 );
        nativeSetDisplaySignatureImage( nativeContext, in.readByte() == 1 );
        nativeSetDisplayFullDocumentImage( nativeContext, in.readByte() == 1 );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is read back from the native object at write time, so the parcel holds the
        // current values. With only the signature display on, the three bytes written are 0, 1, 0.
        dest.writeByte(nativeShouldDisplayFaceImage(nativeContext) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldDisplaySignatureImage(nativeContext) ? (byte) 1 : 0);
        dest.writeByte(nativeShouldDisplayFullDocumentImage(nativeContext) ? (byte) 1 : 0);
    }

    private static native long nativeConstruct();
    private static native void nativeSetDisplayFaceImage( long nativeContext, boolean displayFace );
    private static native boolean nativeShouldDisplayFaceImage( long nativeContext );
    private static native void nativeSetDisplaySignatureImage( long nativeContext, boolean displaySignature );
    private static native boolean nativeShouldDisplaySignatureImage( long nativeContext );
    private static native void nativeSetDisplayFullDocumentImage( long nativeContext, boolean displayFullDocument );
    private static native boolean nativeShouldDisplayFullDocumentImage( long nativeContext );
}
