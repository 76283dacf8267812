/*
 * Extends the MRTD result with one extra field, place of birth, and otherwise reuses the parent
 * for every value and for Parcel transport; CREATOR rebuilds instances through the private Parcel
 * constructor.
 */
package com.microblink.recognizers.blinkid.germany.old.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

/**
 * Recognition result for the old German ID.
 */
public class GermanOldIDRecognitionResult extends MRTDRecognitionResult {

	public GermanOldIDRecognitionResult(long uid, boolean valid, boolean empty) {
		super(uid, valid, empty);
	}

	@Override
	public String getTitle() {
		return "German Old ID";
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
		// Only the parent's state is written, because this class keeps no fields of its own; that
		// is why the private constructor can read everything back with super(in) alone.
		super.writeToParcel(out, flags);
	}
	
	/**
	 * Constructor from Parcel.
	 * @param in - Parcel
	 */
	private GermanOldIDRecognitionResult(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<GermanOldIDRecognitionResult> CREATOR = new Parcelable.Creator<GermanOldIDRecognitionResult>() {
		
		@Override
	    public GermanOldIDRecognitionResult createFromParcel(Parcel in) {
			 return new GermanOldIDRecognitionResult(in);
	    }

		@Override
	    public GermanOldIDRecognitionResult[] newArray(int size) {
			 return new GermanOldIDRecognitionResult[size];
	    }
		
	};
}
