/*
 * Keeps the combined recognizer's options in a native object created by nativeConstruct and
 * referenced by mNativeContext. Each public setter and getter pair forwards one flag to that
 * object. Face, signature and full-document images can each be returned and separately encoded,
 * and result signing is a seventh flag. writeToParcel and the Parcel constructor move all seven
 * flags as single bytes, so the native object's state survives parceling.
 */
package com.microblink.recognizers.blinkid.croatia.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;

/**
 * Settings for the combined Croatian ID recognizer, which reads both sides of the document.
 */
public class CroatianIDCombinedRecognizerSettings extends CombinedRecognizerSettings {
	/**
	 * Name of the face image.
	 */
	public static final String FACE_IMAGE_NAME = "Face";
	/**
	 * Name of the signature image.
	 */
	public static final String SIGNATURE_IMAGE_NAME = "Signature";
	/**
	 * Name of the full front side document image.
	 */
	public static final String FULL_DOCUMENT_IMAGE_FRONT = "FrontCroIDFullDocument";
	/**
	 * Name of the full back side document image.
	 */
	public static final String FULL_DOCUMENT_IMAGE_BACK = "BackCroIDFullDocument";

	/**
	 * CREATOR calls the private Parcel constructor, which builds a new native object instead of
	 * reusing the sender's handle.
	 */
	public static final Parcelable.Creator<CroatianIDCombinedRecognizerSettings> CREATOR = new Parcelable.Creator<CroatianIDCombinedRecognizerSettings>() {
		@Override
		public CroatianIDCombinedRecognizerSettings createFromParcel(Parcel source) {
			return new CroatianIDCombinedRecognizerSettings(source);
		}

		@Override
		public CroatianIDCombinedRecognizerSettings[] newArray(int size) {
			return new CroatianIDCombinedRecognizerSettings[size];
		}
	};

	/**
	 * Creates the native object through nativeConstruct. Every getter and setter below needs
	 * mNativeContext to be set first, so it is assigned here before any other call.
	 */
	public CroatianIDCombinedRecognizerSettings() {
		mNativeContext = nativeConstruct();
	}

	public void setReturnFaceImage(boolean returnFaceImage) {
		nativeSetReturnFaceImage(mNativeContext, returnFaceImage);
	}

	public boolean shouldReturnFaceImage() {
		return nativeShouldReturnFaceImage(mNativeContext);
	}

	/**
	 * Stored independently of setReturnFaceImage; the two flags are written and read as separate
	 * bytes when parceling.
	 */
	public void setEncodeFaceImage(boolean encodeFaceImage) {
		nativeSetEncodeFaceImage(mNativeContext, encodeFaceImage);
	}

	public boolean shouldEncodeFaceImage() {
		return nativeShouldEncodeFaceImage(mNativeContext);
	}

	public void setReturnSignatureImage(boolean returnSignatureImage) {
		nativeSetReturnSignatureImage(mNativeContext, returnSignatureImage);
	}

	public boolean shouldReturnSignatureImage() {
		return nativeShouldReturnSignatureImage(mNativeContext);
	}

	public void setEncodeSignatureImage(boolean encodeSignatureImage) {
		nativeSetEncodeSignatureImage(mNativeContext, encodeSignatureImage);
	}

	public boolean shouldEncodeSignatureImage() {
		return nativeShouldEncodeSignatureImage(mNativeContext);
	}

	public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
		nativeSetReturnFullDocumentImage(mNativeContext, returnFullDocumentImage);
	}

	public boolean shouldReturnFullDocumentImage() {
		return nativeShouldReturnFullDocumentImage(mNativeContext);
	}

	/**
	 * Forwards to nativeSetEncodeFullDocumentImage; its parceled byte is the sixth one.
	 */
	public void setEncodeFullDocumentImag(boolean encodeFullDocumentImage) {
		nativeSetEncodeFullDocumentImage(mNativeContext, encodeFullDocumentImage);
	}

	public boolean shouldEncodeFullDocumentImage() {
		return nativeShouldEncodeFullDocumentImage(mNativeContext);
	}

	/**
	 * The signing flag is parceled last, as the seventh byte.
	 */
	public void setSignData(boolean signResults) {
		nativeSetSignData(mNativeContext, signResults);
	}

	public boolean shouldSignData() {
		return nativeShouldSignData(mNativeContext);
	}

	/**
	 * Writes the three return flags (face, signature, full document), then the three encode flags
	 * in the same order, then signing. This differs from the order the setters are declared in.
	 * The Parcel constructor must read in exactly this order, or flags shift onto the wrong
	 * options. For example, with only face return and signing enabled, the bytes are
	 * 1,0,0,0,0,0,1.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(nativeShouldReturnFaceImage(mNativeContext) ? (byte) 1 : 0);
		dest.writeByte(nativeShouldReturnSignatureImage(mNativeContext) ? (byte) 1 : 0);
		dest.writeByte(nativeShouldReturnFullDocumentImage(mNativeContext) ? (byte) 1 : 0);
		dest.writeByte(nativeShouldEncodeFaceImage(mNativeContext) ? (byte) 1 : 0);
		dest.writeByte(nativeShouldEncodeSignatureImage(mNativeContext) ? (byte) 1 : 0);
		dest.writeByte(nativeShouldEncodeFullDocumentImage(mNativeContext) ? (byte) 1 : 0);
		dest.writeByte(nativeShouldSignData(mNativeContext) ? (byte) 1 : 0);
	}

	/**
	 * Reads the seven bytes in the write order, treating only 1 as true, and applies each one to a
	 * freshly constructed native object.
	 */
	private CroatianIDCombinedRecognizerSettings(Parcel in) {
		mNativeContext = nativeConstruct();
		nativeSetReturnFaceImage(mNativeContext, in.readByte() == 1);
		nativeSetReturnSignatureImage(mNativeContext, in.readByte() == 1);
		nativeSetReturnFullDocumentImage(mNativeContext, in.readByte() == 1);
		nativeSetEncodeFaceImage(mNativeContext, in.readByte() == 1);
		nativeSetEncodeSignatureImage(mNativeContext, in.readByte() == 1);
		nativeSetEncodeFullDocumentImage(mNativeContext, in.readByte() == 1);
		nativeSetSignData(mNativeContext, in.readByte() == 1);
	}

	/**
	 * Returns the handle that all the native calls below take as their first argument.
	 */
	private static native long nativeConstruct();

	private static native void nativeSetReturnFaceImage(long nativeContext, boolean returnFaceImage);

	private static native boolean nativeShouldReturnFaceImage(long nativeContext);

	private static native void nativeSetEncodeFaceImage(long nativeContext, boolean encodeFaceImage);

	private static native boolean nativeShouldEncodeFaceImage(long nativeContext);

	private static native void nativeSetReturnSignatureImage(long nativeContext, boolean returnSignatureImage);

	private static native boolean nativeShouldReturnSignatureImage(long nativeContext);

	private static native void nativeSetEncodeSignatureImage(long nativeContext, boolean encodeSignatureImage);

	private static native boolean nativeShouldEncodeSignatureImage(long nativeContext);

	private static native void nativeSetReturnFullDocumentImage(long nativeContext, boolean returnFullDocumentImage);

	private static native boolean nativeShouldReturnFullDocumentImage(long nativeContext);

	private static native void nativeSetEncodeFullDocumentImage(long nativeContext, boolean encodeFullDocumentImage);

	private static native boolean nativeShouldEncodeFullDocumentImage(long nativeContext);

	private static native void nativeSetSignData(long nativeContext, boolean signResults);

	private static native boolean nativeShouldSignData(long nativeContext);
}
