/*
 * Exposes the back-side fields of a Croatian identity card on top of the machine-readable-zone
 * result inherited from MRTDRecognitionResult. Address, non-resident flag, issuing authority and
 * issue date are each read by key through base-class helpers, and parceling is left entirely to
 * the base class.
 */
package com.microblink.recognizers.blinkid.croatia.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

import java.util.Date;

public class CroatianIDBackSideRecognitionResult extends MRTDRecognitionResult {
	public static final Parcelable.Creator<CroatianIDBackSideRecognitionResult> CREATOR = new Parcelable.Creator<CroatianIDBackSideRecognitionResult>() {
		@Override
		public CroatianIDBackSideRecognitionResult createFromParcel(Parcel source) {
			return new CroatianIDBackSideRecognitionResult(source);
		}

		@Override
		public CroatianIDBackSideRecognitionResult[] newArray(int size) {
			return new CroatianIDBackSideRecognitionResult[size];
		}
	};
	public CroatianIDBackSideRecognitionResult(long nativeContext, boolean ownMemory, boolean partialResult) {
		super(nativeContext, ownMemory, partialResult);
	}

	@Override
	public String getTitle() {
		return "Croatian ID Back Side";
	}

	public String getAddress() {
		return getParsedResult("CroIDAddress", "Address");
	}

	public boolean documentForNonResident() {
		return getBooleanElement("CroIDForNonResident");
	}

	public String getIssuingAuthority() {
		return getParsedResult("CroIDIssuedBy", "IssuedBy");
	}

	/**
	 * The cast assumes the value stored under these keys is a Date or null; any other type throws
	 * ClassCastException.
	 */
	public Date getDocumentDateOfIssue() {
		return (Date)getSpecificParsedResult("CroIDDateOfIssue", "DateOfIssue");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	/**
	 * Used only by CREATOR to rebuild a result from a Parcel written by writeToParcel.
	 */
	private CroatianIDBackSideRecognitionResult(Parcel in) {
		super(in);
	}
}
