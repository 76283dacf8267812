package com.microblink.recognizers.blinkid.malaysia;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.BlinkOCRRecognitionResult;

import java.util.Date;

/**
 * Result of IKadRecognizer
 */
public class IKadRecognitionResult extends BlinkOCRRecognitionResult {
	
	/**	
	 * Required field for Parcelable objects
	 */
	public static final Parcelable.Creator<IKadRecognitionResult> CREATOR = new Parcelable.Creator<IKadRecognitionResult>() {
		@Override
        public IKadRecognitionResult createFromParcel(Parcel in) {
            return new IKadRecognitionResult(in);
        }

		@Override
        public IKadRecognitionResult[] newArray(int size) {
            return new IKadRecognitionResult[size];
        }
    };
	
	/**
	 * New empty recognition result
	 * @param nativeHandle native handle to result
	 * @param owner if this result is owned
	 * @param dereferenceOnDispose should it be disposed on native code on GC
	 */
	public IKadRecognitionResult(long nativeHandle, boolean owner, boolean dereferenceOnDispose) {
		super(nativeHandle, owner, dereferenceOnDispose);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getTitle() {
		// Fixed display title, identical for every instance regardless of which fields were
		// recognized.
		return "Malaysian iKad";
	}
	
	/**
	 * Get full name of the person
	 * @return full name of the person or null if result not available
	 */
	public String getFullName(){
		// Each lookup names a parser ("iKadName") and a field inside it ("Name"); both must match
		// the names the native parser reports, or the getter returns null.
		return getParsedResult("iKadName", "Name");
	}
	
	/**
	 * Get passport number
	 * @return passport number or null if result not available
	 */
	public String getPassportNumber(){
		return getParsedResult("iKadPassportNumber", "PassportNumber");
	}
	
	/**
	 * Get nationality
	 * @return nationality or null if result not available
	 */
	public String getNationality(){
		return getParsedResult("iKadNationality", "Nationality");
	}
	
	/**
	 * Get date Of Birth
	 * @return date of birth or null if result not available
	 */
	public Date getDateOfBirth(){
		// The "iKadDateOfBirthTemp" parser is checked first and wins whenever it produced a value.
		// The cast assumes the stored object is a Date; any other type throws ClassCastException.
		Date dob = (Date) this.getSpecificParsedResult("iKadDateOfBirthTemp", "DateOfBirth");
		
		if(dob == null){
			// Fallback parser, consulted only when the first lookup gave null; if both are null
			// the method returns null.
			dob = (Date) this.getSpecificParsedResult("iKadDateOfBirth", "DateOfBirth");
		}
		
		return dob;
	}
	
	/**
	 * Get Sex string
	 * @return sex or null if result not available
	 */
	public String getSex(){
		return getParsedResult("iKadSex", "Sex");
	}
	
	/**
	 * Get sector
	 * @return sector or null if result not available
	 */
	public String getSector(){
		return getParsedResult("iKadSector", "Sector");
	}
	
	/**
	 * Get employer
	 * @return employer or null if result not available
	 */
	public String getEmployer(){
		return getParsedResult("iKadEmployer", "Employer");
	}
	
	/**
	 * Get address
	 * @return address or null if result not available
	 */
	public String getAddress(){
		return getParsedResult("iKadAddress", "Address");
	}
	
	/**
	 * Get expiry date
	 * @return expiryDate or null if result not available
	 */
	public Date getExpiryDate(){
		// Single source with no fallback, unlike the date of birth. The cast to Date has the same
		// type assumption.
		return (Date) this.getSpecificParsedResult("iKadExpiryDate", "ExpiryDate");
	}	

	/**
	 * Required method for Parcelable objects
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// No fields of its own are added, so the parcel layout is exactly the base class layout
		// and must stay in step with the Parcel constructor below.
		super.writeToParcel(out, flags);
	}
	
	private IKadRecognitionResult(Parcel in){
		// Reads back what super.writeToParcel wrote, in the same order.
		super(in);
	}
}
