package com.microblink.recognizers.blinkid.malaysia;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Configuration object for {@link MyKadRecognizer}
 */
public class MyKadRecognizerSettings extends RecognizerSettings {
	
	/** Name under which you will find the full document image of the MyKad document */
	public static final String FULL_DOCUMENT_IMAGE = "MyKad";
	
	/** Name under which you will find the face image of the MyKad document */
	public static final String FACE_IMAGE_NAME = "Face";
	
	/** 
	 * Required field for Parcelable objects  
	 */
	public static final Parcelable.Creator<MyKadRecognizerSettings> CREATOR = new Parcelable.Creator<MyKadRecognizerSettings>() {
		@Override
        public MyKadRecognizerSettings createFromParcel(Parcel in) {
            return new MyKadRecognizerSettings(in);
        }

		@Override
		public MyKadRecognizerSettings[] newArray(int size) {
			return new MyKadRecognizerSettings[size];
		}
	};
	
	/**
	 * Construct new MyKadRecognizerSettings
	 */
	public MyKadRecognizerSettings() {
		// Allocates a new native settings object that this instance's accessors operate on.
		nativeHandle = nativeConstruct();
	}
	
	/**
	 * Sets option for showing full document image in recognition results of MyKadRecognizer.
	 * @param showFullDocument if true MyKad full document image will be returned within recognition result
	 */
	public void setShowFullDocument(boolean showFullDocument){ 
		nativeSetShowFullDocument(nativeHandle, showFullDocument);
	}
	
	/**
	 * Check if document full document image should be shown on MyKad.
	 * @return true if parser is supposed to show full document image on MyKad, false otherwise.
	 */
	public boolean isShowingFullDocument(){
		return nativeIsShowingFullDocument(nativeHandle);
	}
	
	/**
	 * Sets option for showing face image in recognition results of MyKadRecognizer.
	 * @param showFaceImage if true face will be returned within recognition result
	 */
	public void setShowFaceImage(boolean showFaceImage){
		nativeSetShowFaceImage(nativeHandle, showFaceImage);
	}
	
	/**
	 * Check if face image should be shown on MyKad
	 * @return true if face image shown on MyKad, false otherwise.
	 */
	public boolean isShowingFaceImage(){
		return nativeIsShowingFaceImage(nativeHandle);
	}
	
	private static native long nativeConstruct();
	
	private static native void nativeSetShowFullDocument(long handle, boolean showFullDocument);
	
	private static native boolean nativeIsShowingFullDocument(long handle);
	
	private static native void nativeSetShowFaceImage(long handle, boolean showFaceImage);
	
	private static native boolean nativeIsShowingFaceImage(long handle);
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel layout is two bytes: full document image, then face image. The constructor below
		// reads them in this order, so keep both in step.
		dest.writeByte((byte) (nativeIsShowingFullDocument(nativeHandle) ? 1 : 0));
		dest.writeByte((byte) (nativeIsShowingFaceImage(nativeHandle) ? 1 : 0));
	}
	
	private MyKadRecognizerSettings(Parcel in) {
		// A new native object is built before the parcelled flags are applied, so the restored
		// instance never shares a handle with the one that was written.
		nativeHandle = nativeConstruct();
		// Only a byte equal to 1 restores true; any other value gives false.
		nativeSetShowFullDocument(nativeHandle, in.readByte() == 1);
		nativeSetShowFaceImage(nativeHandle, in.readByte() == 1);
	}
}
