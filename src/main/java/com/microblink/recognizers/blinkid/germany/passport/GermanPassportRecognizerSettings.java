/*
 * Holds German passport recognizer options in a native object reached through the inherited
 * nativeHandle, with the Java methods only forwarding to static native calls. Six flags choose
 * which text fields to extract and three choose which images (signature, face, full document) to
 * return. No flag is cached in Java, so each getter reads the native state afresh. Parcel
 * transport turns the nine flags into nine bytes, and a fresh native object is built and filled
 * from them on the receiving side, so the write order and the read order must stay identical.
 */
package com.microblink.recognizers.blinkid.germany.passport;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings for the German passport recognizer.
 */
public class GermanPassportRecognizerSettings extends RecognizerSettings {
	
	/**
	 * Fixed image names exposed to callers; nothing in this class reads them.
	 */
	public static final String FACE_IMAGE_NAME = "GermanPassportFace";
	public static final String SIGNATURE_IMAGE_NAME = "GermanPassportSignature";
	public static final String FULL_DOCUMENT_IMAGE = "GermanPassportFullDocument";
	
	/**
	 * Creates the native settings object and returns its handle; every other native method here
	 * takes that handle as its first argument.
	 */
	private static native long nativeConstruct();
	
	private static native boolean nativeShouldExtractSurname(long nativeHandle);
	private static native void nativeSetExtractSurname(long nativeHandle, boolean extractSurname);
	
	private static native boolean nativeShouldExtractName(long nativeHandle);
	private static native void nativeSetExtractName(long nativeHandle, boolean extractName);
	
	private static native boolean nativeShouldExtractNationality(long nativeHandle);
	private static native void nativeSetExtractNationality(long nativeHandle, boolean extractNationality);
	
	private static native boolean nativeShouldExtractPlaceOfBirth(long nativeHandle);
	private static native void nativeSetExtractPlaceOfBirth(long nativeHandle, boolean extractPlaceOfBirth);
	
	private static native boolean nativeShouldExtractDateOfIssue(long nativeHandle);
	private static native void nativeSetExtractDateOfIssue(long nativeHandle, boolean extractDateOfIssue);
	
	private static native boolean nativeShouldExtractAuthority(long nativeHandle);
	private static native void nativeSetExtractAuthority(long nativeHandle, boolean extractAuthority);
	
	private static native void nativeSetDisplaySignatureImage(long nativeHandle, boolean displaySignature);
	private static native boolean nativeShouldDisplaySignatureImage(long nativeHandle);
	
	private static native void nativeSetDisplayFaceImage(long nativeHandle, boolean displayFace);
	private static native boolean nativeShouldDisplayFaceImage(long nativeHandle);
	
	private static native void nativeSetDisplayFullDocumentImage(long nativeHandle, boolean displayFullDoc);
	private static native boolean nativeShouldDisplayFullDocumentImage(long nativeHandle);
	
	/**
	 * The handle must be set before any setter or getter runs, since they all pass nativeHandle
	 * straight to native code.
	 */
	public GermanPassportRecognizerSettings() {
		super();
		nativeHandle = nativeConstruct();
	}
	
	/**
	 * Takes effect at once in the native object; there is no Java copy to keep in sync.
	 */
	public void setExtractSurname(boolean extractSurname) {
		nativeSetExtractSurname(nativeHandle, extractSurname);
	}
	
	public boolean shouldExtractSurname() {
		return nativeShouldExtractSurname(nativeHandle);
	}
	
	public void setExtractName(boolean extractName) {
		nativeSetExtractName(nativeHandle, extractName);
	}
	
	public boolean shouldExtractName() {
		return nativeShouldExtractName(nativeHandle);
	}
	
	public void setExtractNationality(boolean extractNationality) {
		nativeSetExtractNationality(nativeHandle, extractNationality);
	}
	
	public boolean shouldExtractNationality() {
		return nativeShouldExtractNationality(nativeHandle);
	}
	
	public void setExtractPlaceOfBirth(boolean extractPlaceOfBirth) {
		nativeSetExtractPlaceOfBirth(nativeHandle, extractPlaceOfBirth);
	}
	
	public boolean shouldExtractPlaceOfBirth() {
		return nativeShouldExtractPlaceOfBirth(nativeHandle);
	}
	
	public void setExtractDateOfIssue(boolean extractDateOfIssue) {
		nativeSetExtractDateOfIssue(nativeHandle, extractDateOfIssue);
	}
	
	public boolean shouldExtractDateOfIssue() {
		return nativeShouldExtractDateOfIssue(nativeHandle);
	}
	
	public void setExtractAuthority(boolean extractAuthority) {
		nativeSetExtractAuthority(nativeHandle, extractAuthority);
	}
	
	public boolean shouldExtractAuthority() {
		return nativeShouldExtractAuthority(nativeHandle);
	}
	
	public void setDisplaySignatureImage(boolean displaySignature) {
		nativeSetDisplaySignatureImage(nativeHandle, displaySignature);
	}
	
	public boolean shouldDisplaySignatureImage() {
		return nativeShouldDisplaySignatureImage(nativeHandle);
	}
	
	public void setDisplayFaceImage(boolean displayFace) {
		nativeSetDisplayFaceImage(nativeHandle, displayFace);
	}
	
	public boolean shouldDisplayFaceImage() {
		return nativeShouldDisplayFaceImage(nativeHandle);
	}
	
	public void setDisplayFullDocumentImage(boolean displayFullDocument) {
		nativeSetDisplayFullDocumentImage(nativeHandle, displayFullDocument);
	}
	
	public boolean shouldDisplayFullDocumentImage() {
		return nativeShouldDisplayFullDocumentImage(nativeHandle);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes one byte per flag, 1 for true and 0 for false, in this fixed order of nine; for
		// example, surname on and everything else off gives 1,0,0,0,0,0,0,0,0. Adding a flag means
		// appending it here and at the same position in the Parcel constructor.
		dest.writeByte(nativeShouldExtractSurname(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldExtractName(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldExtractNationality(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldExtractPlaceOfBirth(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldExtractDateOfIssue(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldExtractAuthority(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldDisplaySignatureImage(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldDisplayFaceImage(nativeHandle) ? (byte) 1 : (byte) 0);
		dest.writeByte(nativeShouldDisplayFullDocumentImage(nativeHandle) ? (byte) 1 : (byte) 0);
	}
	
	/**
	 * Does not reuse the sender's handle: a new native object is constructed and each byte is
	 * applied in write order, so the fifth byte read always lands in the date-of-issue flag.
	 */
	private GermanPassportRecognizerSettings(Parcel in) {
		nativeHandle = nativeConstruct();
		// Only an exact 1 turns a flag on; any other byte value reads as false.
		nativeSetExtractSurname(nativeHandle, in.readByte() == (byte) 1);
		nativeSetExtractName(nativeHandle, in.readByte() == (byte) 1);
		nativeSetExtractNationality(nativeHandle, in.readByte() == (byte) 1);
		nativeSetExtractPlaceOfBirth(nativeHandle, in.readByte() == (byte) 1);
		nativeSetExtractDateOfIssue(nativeHandle, in.readByte() == (byte) 1);
		nativeSetExtractAuthority(nativeHandle, in.readByte() == (byte) 1);
		nativeSetDisplaySignatureImage(nativeHandle, in.readByte() == (byte) 1);
		nativeSetDisplayFaceImage(nativeHandle, in.readByte() == (byte) 1);
		nativeSetDisplayFullDocumentImage(nativeHandle, in.readByte() == (byte) 1);
	}
	
	/**
	 * Android calls createFromParcel to rebuild settings sent through a Parcel, which always goes
	 * through the private constructor and so always allocates a new native object.
	 */
	public static final Parcelable.Creator<GermanPassportRecognizerSettings> CREATOR = new Parcelable.Creator<GermanPassportRecognizerSettings>() {
		
		@Override
	    public GermanPassportRecognizerSettings createFromParcel(Parcel in) {
			 return new GermanPassportRecognizerSettings(in);
	    }

		@Override
	    public GermanPassportRecognizerSettings[] newArray(int size) {
			 return new GermanPassportRecognizerSettings[size];
	    }
		
	};
	
}
