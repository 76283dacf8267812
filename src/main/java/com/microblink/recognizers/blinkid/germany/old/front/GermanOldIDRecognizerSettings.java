package com.microblink.recognizers.blinkid.germany.old.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings for the old German ID recognizer.
 */
public class GermanOldIDRecognizerSettings extends RecognizerSettings {

    /**
     * Image names carry an "OldDeID" prefix so they stay distinct from the newer front-side
     * recognizer's image names.
     */
    public static final String FACE_IMAGE_NAME = "OldDeIDFace";
    public static final String SIGNATURE_IMAGE_NAME = "OldDeIDSignature";
    public static final String FULL_DOCUMENT_IMAGE = "OldDeIDFullDocument";
	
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
	public GermanOldIDRecognizerSettings() {
		super();
		// All accessors use this handle, so it must exist before any setter or getter runs.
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
	 * Three bytes in a fixed order: face, signature, full document. The Parcel constructor depends
	 * on this exact order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values are read back from native settings, so the parcel reflects native state at the
		// time of writing.
		dest.writeByte(nativeShouldDisplayFaceImage(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldDisplaySignatureImage(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldDisplayFullDocumentImage(nativeHandle) ? (byte) 1 : (byte) 0);
	}
	
	/**
	 * Constructor from Parcel.
	 * @param in - Parcel
	 */
	private GermanOldIDRecognizerSettings(Parcel in) {
		// A new native object is created and each flag restored from the parcel; only a byte equal
		// to 1 counts as true.
		nativeHandle = nativeConstruct();
		nativeSetDisplayFaceImage(nativeHandle, in.readByte() == (byte) 1);
		nativeSetDisplaySignatureImage(nativeHandle, in.readByte() == (byte) 1);
		nativeSetDisplayFullDocumentImage(nativeHandle, in.readByte() == (byte) 1);
	}

	public static final Parcelable.Creator<GermanOldIDRecognizerSettings> CREATOR = new Parcelable.Creator<GermanOldIDRecognizerSettings>() {
		
		@Override
	    public GermanOldIDRecognizerSettings createFromParcel(Parcel in) {
			 return new GermanOldIDRecognizerSettings(in);
	    }

		@Override
	    public GermanOldIDRecognizerSettings[] newArray(int size) {
			 return new GermanOldIDRecognizerSettings[size];
	    }
		
	};
	
}
