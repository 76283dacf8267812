/*
 * Exposes the fields read from the front of a German identity card as typed getters over the
 * inherited result store, and lets the result travel through an Android Parcel by handing all
 * serialization to the parent class. Each getter passes a fixed pair of keys to an inherited
 * lookup. The two date getters cast the looked-up object to Date.
 */
package com.microblink.recognizers.blinkid.germany.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.BlinkOCRRecognitionResult;

import java.util.Date;

/**
 * Recognition result for the front side of the German ID.
 */
public class GermanIDFrontSideRecognitionResult extends BlinkOCRRecognitionResult {

	public GermanIDFrontSideRecognitionResult(long uid, boolean valid, boolean empty) {
		super(uid, valid, empty);
	}

	@Override
	public String getTitle() {
		return "German ID Front Side";
	}

	public String getFirstName() {
		return getParsedResult("DeIDFirstName", "FirstName");
	}
	
	public String getLastName() {
		return getParsedResult("DeIDLastName", "LastName");
	}
	
	public String getIdentityCardNumber() {
		return getParsedResult("DeIDDocumentNumber","DocumentNumber");
	}
	
	public String getNationality() {
		return getParsedResult("DeIDNationality", "Nationality");
	}
	
	public Date getDateOfBirth() {
		// The cast gives null when the lookup returns null, but throws ClassCastException if the
		// stored object is anything other than a Date.
		return (Date) getSpecificParsedResult("DeIDDateOfBirth", "DateOfBirth");
	}
	
	public Date getDateOfExpiry() {
		return (Date) getSpecificParsedResult("DeIDDateOfExpiry", "DateOfExpiry");
	}
	
	public String getPlaceOfBirth() {
		return getParsedResult("DeIDPlaceOfBirth", "PlaceOfBirth");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Nothing extra is written here, so the private Parcel constructor below must likewise
		// only call the parent constructor to read the same bytes back in the same order.
		super.writeToParcel(out, flags);
	}
	
	/**
	 * Constructor from Parcel.
	 * @param in - Parcel
	 */
	private GermanIDFrontSideRecognitionResult(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<GermanIDFrontSideRecognitionResult> CREATOR = new Parcelable.Creator<GermanIDFrontSideRecognitionResult>() {
		
		@Override
	    public GermanIDFrontSideRecognitionResult createFromParcel(Parcel in) {
			 return new GermanIDFrontSideRecognitionResult(in);
	    }

		@Override
	    public GermanIDFrontSideRecognitionResult[] newArray(int size) {
			 return new GermanIDFrontSideRecognitionResult[size];
	    }
		
	};

}
