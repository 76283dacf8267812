/*
 * Holds the back-side recognizer options in a native object whose handle, mNativeContext, is
 * created by nativeConstruct in both constructors. Every getter and setter forwards to that
 * object, so no option is stored on the Java side. Parceling copies the three flags out of the
 * native object, and a fresh native object is built and filled from them on unparceling.
 */
package com.microblink.recognizers.blinkid.croatia.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

public class CroatianIDBackSideRecognizerSettings extends RecognizerSettings {
	/**
	 * Same string as FULL_DOCUMENT_IMAGE_BACK in the combined settings; with ".Image" appended it
	 * equals the key CroatianIDCombinedRecognitionResult uses for the encoded back image.
	 */
	public static final String FULL_DOCUMENT_IMAGE = "BackCroIDFullDocument";

	public static final Parcelable.Creator<CroatianIDBackSideRecognizerSettings> CREATOR = new Parcelable.Creator<CroatianIDBackSideRecognizerSettings>() {
		@Override
		public CroatianIDBackSideRecognizerSettings createFromParcel(Parcel source) {
			return new CroatianIDBackSideRecognizerSettings(source);
		}

		@Override
		public CroatianIDBackSideRecognizerSettings[] newArray(int size) {
			return new CroatianIDBackSideRecognizerSettings[size];
		}
	};

	public CroatianIDBackSideRecognizerSettings() {
		super();
		mNativeContext = nativeConstruct();
	}

	public void setExtractIssuingAuthority(boolean extract) {
		nativeSetExtractIssuingAuthority(mNativeContext, extract);
	}

	public boolean shouldExtractIssuingAuthority() {
		return nativeShouldExtractIssuingAuthority(mNativeContext);
	}

	public void setExtractDateOfIssue(boolean extract) {
		nativeSetExtractDateOfIssue(mNativeContext, extract);
	}

	public boolean shouldExtractDateOfIssue() {
		return nativeShouldExtractDateOfIssue(mNativeContext);
	}

	public void setDisplayFullDocumentImage(boolean display) {
		nativeSetDisplayFullDocumentImage(mNativeContext, display);
	}

	public boolean shouldDisplayFullDocumentImage() {
		return nativeShouldDisplayFullDocumentImage(mNativeContext);
	}


	/**
	 * Writes one byte per flag, 1 for true and 0 for false, in the order issuing authority, date
	 * of issue, full image. The Parcel constructor reads them in exactly this order, so both must
	 * change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(nativeShouldExtractIssuingAuthority(mNativeContext) ? (byte) 1 : 0);
		dest.writeByte(nativeShouldExtractDateOfIssue(mNativeContext) ? (byte) 1 : 0);
		dest.writeByte(nativeShouldDisplayFullDocumentImage(mNativeContext) ? (byte) 1 : 0);
	}

	/**
	 * Only a byte equal to 1 restores an option as enabled.
	 */
	private CroatianIDBackSideRecognizerSettings(Parcel in){
		mNativeContext = nativeConstruct();
		nativeSetExtractIssuingAuthority(mNativeContext, in.readByte() == 1);
		nativeSetExtractDateOfIssue(mNativeContext, in.readByte() == 1);
		nativeSetDisplayFullDocumentImage(mNativeContext, in.readByte() == 1);
	}

	private static native long nativeConstruct();
	private static native void nativeSetExtractIssuingAuthority(long nativeContext, boolean extract);
	private static native boolean nativeShouldExtractIssuingAuthority(long nativeContext);
	private static native void nativeSetExtractDateOfIssue(long nativeContext, boolean extract);
	private static native boolean nativeShouldExtractDateOfIssue(long nativeContext);
	private static native void nativeSetDisplayFullDocumentImage(long nativeContext, boolean displayImage);
	private static native boolean nativeShouldDisplayFullDocumentImage(long nativeContext);
}
