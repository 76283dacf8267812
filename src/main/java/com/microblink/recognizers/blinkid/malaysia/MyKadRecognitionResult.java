package com.microblink.recognizers.blinkid.malaysia;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.results.date.DateResult;

import java.util.Date;

/**
 * Result of MyKadRecognizer
 */
public class MyKadRecognitionResult extends BaseRecognitionResult {

	/**
	 * Required field for Parcelable objects
	 */
	public static final Parcelable.Creator<MyKadRecognitionResult> CREATOR = new Parcelable.Creator<MyKadRecognitionResult>() {
		@Override
		public MyKadRecognitionResult createFromParcel(Parcel in) {
			return new MyKadRecognitionResult(in);
		}

		@Override
		public MyKadRecognitionResult[] newArray(int size) {
			return new MyKadRecognitionResult[size];
		}
	};

	/**
	 * New empty recognition result
	 * @param nativeHandle native handle to result
	 * @param owner if this result is owned
	 * @param dereferenceOnDispose should it be disposed on native code on GC
	 */
	public MyKadRecognitionResult(long nativeHandle, boolean owner, boolean dereferenceOnDispose) {
		// Wraps an existing native result; ownership and disposal flags are handled by the base
		// class.
		super(nativeHandle, owner, dereferenceOnDispose);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		return "Malaysian ID result";
	}

	/** 
	 * Get IC/MyKad Number
	 * @return IC/MyKad Number
	 */
	public String getNRICNumber(){
		// Plain string lookup by key; the result is null-or-value exactly as the result holder
		// returns it, with no fallback key.
		return getResultHolder().getString("nricNumber");
	}

	/** 
	 * Get Owner Sex
	 * @return Owner Sex
	 */
	public String getOwnerSex(){
		return getResultHolder().getString("ownerSex");
	}

	/** 
	 * Get Owner Date of Birth
	 * @return Owner Date of Birth or null if result not available
	 */
	public Date getOwnerBirthDate(){
		// The birth date is stored as a DateResult, not a Date. A missing entry gives null; an
		// entry of another type throws ClassCastException.
		DateResult res = (DateResult) getResultHolder().getObject("ownerBirthDate");
		if (res != null) {
			return res.getDate();
		} else {
			return null;
		}
	}
	
	/**
	 * Get the original raw birth date string from the document
	 * @return birth date string as it appears on the document or null if result not available
	 */
	public String getRawBirthDate(){
		// Reads the same "ownerBirthDate" entry as getOwnerBirthDate, but returns the text as
		// printed instead of the parsed Date, so both are null or non-null together.
		DateResult res = (DateResult) getResultHolder().getObject("ownerBirthDate");
		if (res != null) {
			return res.getOriginalDateString();
		} else {
			return null;
		}
	}
	
	/**
	 * Get the full name of the Owner
	 * @return the full name of the owner
	 */
	public String getOwnerFullName() {
		return getResultHolder().getString("ownerFullName");
	}

	/**
	 * Get the Owner's address
	 * @return the Owner's address
	 */
	public String getOwnerAddress() {
		// The whole address; the zip code, street, city and state getters below read separate keys
		// and may be present or absent independently of this one.
		return getResultHolder().getString("ownerAddress");
	}

	/** 
	 * Get Owner Address ZipCode
	 * @return Owner Address ZipCode
	 */
	public String getOwnerAddressZipCode() {
		return getResultHolder().getString("ownerAddressZipCode");
	}

	/** 
	 * Get Owner Address Street
	 * @return Owner Address Street
	 */
	public String getOwnerAddressStreet() {
		return getResultHolder().getString("ownerAddressStreet");
	}

	/** 
	 * Get Owner Address City
	 * @return Owner Address City
	 */
	public String getOwnerAddressCity() {
		return getResultHolder().getString("ownerAddressCity");
	}

	/** 
	 * Get Owner Address State
	 * @return owner Address State
	 */
	public String getOwnerAddressState() {
		return getResultHolder().getString("ownerAddressState");
	}

	/**
	 * Get owner's religion
	 * @return owner's religion
	 */
	public String getOwnerReligion(){
		return getResultHolder().getString("ownerReligion");
	}

	/**
	 * Required method for Parcelable objects
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Delegates entirely; this class adds no parcel fields, so the layout matches the private
		// Parcel constructor.
		super.writeToParcel(out, flags);
	}

	private MyKadRecognitionResult(Parcel in){
		super(in);
	}
}
