/*
 * Adds German passport fields on top of the MRTD result, each fetched from the inherited store by
 * a fixed key pair, and moves through an Android Parcel entirely by way of the parent's
 * serialization.
 */
package com.microblink.recognizers.blinkid.germany.passport;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

import java.util.Date;

/**
 * Recognition result for the German passport.
 */
public class GermanPassportRecognitionResult extends MRTDRecognitionResult {

	public GermanPassportRecognitionResult(long uid, boolean valid, boolean empty) {
		super(uid, valid, empty);
	}

	@Override
	public String getTitle() {
		return "GermanPassport";
	}
	
	public String getSurname() {
		return getParsedResult("GermanPassportSurname", "Surname");
	}
	
	public String getName() {
		return getParsedResult("GermanPassportName", "Name");
	}
	
	/**
	 * Overrides the inherited nationality getter, so a caller holding this object, even through an
	 * MRTDRecognitionResult reference, gets the value looked up under the passport-specific keys.
	 */
	@Override
	public String getNationality() {
		return getParsedResult("GermanPassportNationality", "Nationality");
	}
	
	public String getPlaceOfBirth() {
		return getParsedResult("GermanPassportPlaceOfBirth", "PlaceOfBirth");
	}
	
	public String getAuthority() {
		return getParsedResult("GermanPassportAuthority", "Authority");
	}
	
	public Date getDateOfIssue() {
		// Casting a null lookup gives null; any stored object that is not a Date makes this throw
		// ClassCastException.
		return (Date) getSpecificParsedResult("GermanPassportDateOfIssue", "DateOfIssue");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Delegates fully; the private Parcel constructor mirrors this by only calling super(in).
		super.writeToParcel(out, flags);
	}
	
	/**
	 * Constructor from Parcel.
	 * @param in - Parcel
	 */
	private GermanPassportRecognitionResult(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<GermanPassportRecognitionResult> CREATOR = new Parcelable.Creator<GermanPassportRecognitionResult>() {
		
		@Override
	    public GermanPassportRecognitionResult createFromParcel(Parcel in) {
			 return new GermanPassportRecognitionResult(in);
	    }

		@Override
	    public GermanPassportRecognitionResult[] newArray(int size) {
			 return new GermanPassportRecognitionResult[size];
	    }
		
	};
}
