package com.microblink.recognizers.blinkid.germany.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings for the German ID front side recognizer.
 */
public class GermanIDFrontSideRecognizerSettings extends RecognizerSettings {

    /**
     * Names under which the extracted images are returned; each recognizer uses its own prefix so
     * images from different recognizers do not collide.
     */
    public static final String FACE_IMAGE_NAME = "FrontDeIDFace";
    public static final String SIGNATURE_IMAGE_NAME = "FrontDeIDSignature";
    public static final String FULL_DOCUMENT_IMAGE = "FrontDeIDFullDocument";
	
	private static native long nativeConstruct();
	private static native void nativeSetDisplayFaceImage(long nativeHandle, boolean displayFace);
	private static native boolean nativeShouldDisplayFaceImage(long nativeHandle);
	private static native void nativeSetDisplaySignatureImage(long nativeHandle, boolean displayFace);
	private static native boolean nativeShouldDisplaySignatureImage(long nativeHandle);
	private static native void nativeSetDisplayFullDocumentImage(long nativeHandle, boolean displayFullDoc);
	private static native boolean nativeShouldDisplayFullDocumentImage(long nativeHandle);
	/**
	 * Creates new settings.
	 */
	public GermanIDFrontSideRecognizerSettings() {
		super();
		// Every accessor below goes through this handle, so it must be set before any setter or
		// getter is called.
		nativeHandle = nativeConstruct();
	}
	
	/**
	 * Enable/disable face image extraction
	 * @param displayFace should face image be saved and returned in result
	 */
	public void setDisplayFaceImage(boolean displayFace) {
		nativeSetDisplayFaceImage(nativeHandle, displayFace);
	}
	
	/**
	 * Should face image be saved and returned in result
	 * @return should face image be saved and returned in result
	 */
	public boolean shouldDisplayFaceImage() {
		return nativeShouldDisplayFaceImage(nativeHandle);
	}
	
	/**
	 * Enable/disable signature image extraction
	 * @param displaySignature should signature image be saved and returned in result
	 */
	public void setDisplaySignatureImage(boolean displaySignature) {
		nativeSetDisplaySignatureImage(nativeHandle, displaySignature);
	}
	
	/**
	 * Should signature image be saved and returned in result
	 * @return should signature image be saved and returned in result
	 */
	public boolean shouldDisplaySignatureImage() {
		return nativeShouldDisplaySignatureImage(nativeHandle);
	}
	
	/**
	 * Enable/disable full document image extraction
	 * @param displayFullDocument should full document image be saved and returned in result
	 */
	public void setDisplayFullDocumentImage(boolean displayFullDocument) {
		nativeSetDisplayFullDocumentImage(nativeHandle, displayFullDocument);
	}
	
	/**
	 * Should full document image be saved and returned in result
	 * @return should full document image be saved and returned in result
	 */
	public boolean shouldDisplayFullDocumentImage() {
		return nativeShouldDisplayFullDocumentImage(nativeHandle);
	}

	/**
	 * Writes three flags as single bytes in a fixed order: face, signature, full document. The
	 * Parcel constructor reads them back in the same order, so the two must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The current values come from the native side rather than from Java fields, so the parcel
		// records what native settings hold at write time.
		dest.writeByte(nativeShouldDisplayFaceImage(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldDisplaySignatureImage(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldDisplayFullDocumentImage(nativeHandle) ? (byte) 1 : (byte) 0);
	}
	
	/**
	 * Constructor from Parcel.
	 * @param in - Parcel
	 */
	private GermanIDFrontSideRecognizerSettings(Parcel in) {
		// Builds a fresh native object with defaults, then overrides each flag from the parcel;
		// any byte other than 1 reads as false.
		nativeHandle = nativeConstruct();
		nativeSetDisplayFaceImage(nativeHandle, in.readByte() == (byte) 1);
		nativeSetDisplaySignatureImage(nativeHandle, in.readByte() == (byte) 1);
		nativeSetDisplayFullDocumentImage(nativeHandle, in.readByte() == (byte) 1);
	}

	public static final Parcelable.Creator<GermanIDFrontSideRecognizerSettings> CREATOR = new Parcelable.Creator<GermanIDFrontSideRecognizerSettings>() {
		
		@Override
	    public GermanIDFrontSideRecognizerSettings createFromParcel(Parcel in) {
			 return new GermanIDFrontSideRecognizerSettings(in);
	    }

		@Override
	    public GermanIDFrontSideRecognizerSettings[] newArray(int size) {
			 return new GermanIDFrontSideRecognizerSettings[size];
	    }
		
	};
	
}
