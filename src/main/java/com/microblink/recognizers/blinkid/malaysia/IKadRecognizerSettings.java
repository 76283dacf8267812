package com.microblink.recognizers.blinkid.malaysia;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Settings for the iKad recognizer. Every getter and setter reads or writes state held behind
 * nativeHandle, so the handle must be valid before any of them is called.
 */
public class IKadRecognizerSettings extends RecognizerSettings {
	
	/** Name under which you will find the full document image of the iKad document */
	public static final String FULL_DOCUMENT_IMAGE = "iKadFullDocument";
	
	/** Name under which you will find the face image of the iKad document */
	public static final String FACE_IMAGE_NAME = "Face";
	
	/** 
	 * Required field for Parcelable objects  
	 */
	public static final Parcelable.Creator<IKadRecognizerSettings> CREATOR = new Parcelable.Creator<IKadRecognizerSettings>() {
		@Override
        public IKadRecognizerSettings createFromParcel(Parcel in) {
            return new IKadRecognizerSettings(in);
        }

		@Override
		public IKadRecognizerSettings[] newArray(int size) {
			return new IKadRecognizerSettings[size];
		}
	};
	
	/**
	 * Construct new IKadRecognizerSettings
	 */
	public IKadRecognizerSettings() {
		// Each instance allocates its own native settings object; nothing Java-side mirrors the
		// flags.
		nativeHandle = nativeConstruct();
	}
	
	/**
	 * Set parser to extract Sector field
	 * 
	 * @param extractSector
	 *            extract Sector field if true or not if false
	 */
	public void setExtractSector(boolean extractSector){
		nativeSetExtractSector(nativeHandle, extractSector);
	}
	
	/**
	 * Should IKad parser extract Sector field.
	 * @return true if parser is supposed to extract Sector field or not
	 */
	public boolean shouldExtractSector(){
		return nativeShouldExtractSector(nativeHandle);
	}
	
	/**
	 * Set parser to extract Employer field
	 * 
	 * @param extractEmployer
	 *            extract Employer field if true or not if false
	 */
	public void setExtractEmployer(boolean extractEmployer){
		nativeSetExtractEmployer(nativeHandle, extractEmployer);
	}
	
	/**
	 * Should IKad parser extract Employer field.
	 * @return true if parser is supposed to extract Employer field or not
	 */
	public boolean shouldExtractEmployer(){
		return nativeShouldExtractEmployer(nativeHandle);
	}

	/**
	 * Set parser to extract Address field
	 * 
	 * @param extractAddress
	 *            extract Address field if true or not if false
	 */
	public void setExtractAddress(boolean extractAddress){
		nativeSetExtractAddress(nativeHandle, extractAddress);
	}
	
	/**
	 * Should IKad parser extract Address field.
	 * @return true if parser is supposed to extract Address field or not
	 */
	public boolean shouldExtractAddress(){
		return nativeShouldExtractAddress(nativeHandle);
	}
	
	/**
	 * Set parser to extract Sex field
	 * 
	 * @param extractSex extract Sex field if true or not if false
	 */
	public void setExtractSex(boolean extractSex){
		nativeSetExtractSex(nativeHandle, extractSex);
	}
	
	/**
	 * Should IKad parser extract Sex field.
	 * @return true if parser is supposed to extract Sex field or not
	 */
	public boolean shouldExtractSex(){
		return nativeShouldExtractSex(nativeHandle);
	}
	
	/**
	 * Set parser to extract nationality field
	 * 
	 * @param extractNationality
	 *            extract nationality field if true or not if false
	 */
	public void setExtractNationality(boolean extractNationality){
		nativeSetExtractNationality(nativeHandle, extractNationality);
	}
	
	/**
	 * Should IKad parser extract nationality field.
	 * @return true if parser is supposed to extract nationality field or not
	 */
	public boolean shouldExtractNationality(){
		return nativeShouldExtractNationality(nativeHandle);
	}
	
	/**
	 * Set parser to extract ExpiryDate field.
	 * 
	 * @param extractExpiryDate
	 *            true if field should be extracted or false if not
	 */
	public void setExtractExpiryDate(boolean extractExpiryDate){
		nativeSetExtractExpiryDate(nativeHandle, extractExpiryDate);
	}
	
	/**
	 * Should IKad parser extract ExpiryDate field.
	 * @return true if parser is supposed to extract expiry date field or not.
	 */
	public boolean shouldExtractExpiryDate(){
		return nativeShouldExtractExpiryDate(nativeHandle);
	}
	
	/**
	 * Set parser to extract passport number field.
	 * 
	 * @param extractPassportNumber
	 *            true if field should be extracted or false if not
	 */
	public void setExtractPassportNumber(boolean extractPassportNumber){
		nativeSetExtractPassportNumber(nativeHandle, extractPassportNumber);
	}
	
	/**
	 * Should IKad parser extract passport number field.
	 * @return true if parser is supposed to extract passport number field or not.
	 */
	public boolean shouldExtractPassportNumber(){
		return nativeShouldExtractPassportNumber(nativeHandle);
	}
	
	/**
	 * Face image will be returned only if face image is successfully found
	 * @param showFacialImage true if show, false if not
	 */
	public void setShowFaceImage(boolean showFacialImage){
		// Only requests the image; the face image is still returned only when a face is actually
		// found on the document.
		nativeSetShowFaceImage(nativeHandle, showFacialImage);
	}
	
	/**
	 * Should IKad parser show facial image
	 * @return true if parser is supposed to show facial image on document.
	 */
	public boolean shouldShowFaceImage(){
		return nativeShouldShowFaceImage(nativeHandle);
	}
	
	/**
	 * IKad image should be returned if value is set to true
	 * @param showFullDocumentImage true if show, false if not
	 */
	public void setShowFullDocumentImage(boolean showFullDocumentImage){
		nativeSetShowFullDocumentImage(nativeHandle, showFullDocumentImage);
	}
	
	/**
	 * Should IKad full document image be shown
	 * @return true if parser is supposed to show full document image
	 */
	public boolean shouldShowFullDocumentImage(){
		return nativeShouldShowFullDocumentImage(nativeHandle);
	}
	
	/**
	 * Returns the handle every other native method here takes as its first argument.
	 */
	private static native long nativeConstruct();
	
	private static native void nativeSetExtractSector(long handle, boolean extractSector);
	private static native boolean nativeShouldExtractSector(long handle);
	
	private static native void nativeSetExtractEmployer(long handle, boolean extractEmployer);
	private static native boolean nativeShouldExtractEmployer(long handle);
	
	private static native void nativeSetExtractAddress(long handle, boolean extractAddress);
	private static native boolean nativeShouldExtractAddress(long handle);

	private static native void nativeSetExtractSex(long handle, boolean extractSex);
	private static native boolean nativeShouldExtractSex(long handle);
	
	private static native void nativeSetExtractNationality(long handle, boolean extractNationality);
	private static native boolean nativeShouldExtractNationality(long handle);
	
	private static native void nativeSetExtractExpiryDate(long handle, boolean extractExpiryDate);
	private static native boolean nativeShouldExtractExpiryDate(long handle);
	
	private static native void nativeSetExtractPassportNumber(long handle, boolean extractPassportNumber);
	private static native boolean nativeShouldExtractPassportNumber(long handle);
	
	private static native void nativeSetShowFaceImage(long handle, boolean showFaceImage);
	private static native boolean nativeShouldShowFaceImage(long handle);
	
	private static native void nativeSetShowFullDocumentImage(long handle, boolean showFullDocumentImage);
	private static native boolean nativeShouldShowFullDocumentImage(long handle);
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Byte order here is the parcel format: sector, employer, address, face image, full
		// document image, sex, nationality, expiry date, passport number. The Parcel constructor
		// reads in this exact order, so reorder both together or flags land in the wrong settings.
		dest.writeByte((byte) (nativeShouldExtractSector(nativeHandle) ? 1 : 0));
		dest.writeByte((byte) (nativeShouldExtractEmployer(nativeHandle) ? 1 : 0));
		dest.writeByte((byte) (nativeShouldExtractAddress(nativeHandle) ? 1 : 0));
		dest.writeByte((byte) (nativeShouldShowFaceImage(nativeHandle) ? 1 : 0));
		dest.writeByte((byte) (nativeShouldShowFullDocumentImage(nativeHandle) ? 1 : 0));
		dest.writeByte((byte) (nativeShouldExtractSex(nativeHandle) ? 1 : 0));
		dest.writeByte((byte) (nativeShouldExtractNationality(nativeHandle) ? 1 : 0));
		dest.writeByte((byte) (nativeShouldExtractExpiryDate(nativeHandle) ? 1 : 0));
		dest.writeByte((byte) (nativeShouldExtractPassportNumber(nativeHandle) ? 1 : 0));
	}
	
	private IKadRecognizerSettings(Parcel in) {
		// A fresh native object is constructed before the flags are applied, so any flag not
		// carried in the parcel keeps the native default.
		nativeHandle = nativeConstruct();
		// Only a byte equal to 1 means true; 0 or any other value reads as false.
		nativeSetExtractSector(nativeHandle, in.readByte() == 1);
		nativeSetExtractEmployer(nativeHandle, in.readByte() == 1);
		nativeSetExtractAddress(nativeHandle, in.readByte() == 1);
		nativeSetShowFaceImage(nativeHandle, in.readByte() == 1);
		nativeSetShowFullDocumentImage(nativeHandle, in.readByte() == 1);
		nativeSetExtractSex(nativeHandle, in.readByte() == 1);
		nativeSetExtractNationality(nativeHandle, in.readByte() == 1);
		nativeSetExtractExpiryDate(nativeHandle, in.readByte() == 1);
		nativeSetExtractPassportNumber(nativeHandle, in.readByte() == 1);
	}
}
