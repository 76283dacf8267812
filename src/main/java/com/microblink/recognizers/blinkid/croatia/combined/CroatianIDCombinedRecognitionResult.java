/*
 * Presents the merged front-and-back Croatian ID result as typed getters over the key-value result
 * holder of BaseRecognitionResult, with one public key constant per field. Text fields come back
 * as strings, dates are unwrapped from DateResult objects and images are returned as encoded byte
 * arrays. Flags are read either through getBooleanElement or through the holder with a false
 * default. Parceling goes through the base class via CREATOR and the private Parcel constructor.
 */
package com.microblink.recognizers.blinkid.croatia.combined;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.blinkid.CombinedRecognitionResult;
import com.microblink.results.date.DateResult;

import java.util.Date;

public class CroatianIDCombinedRecognitionResult extends BaseRecognitionResult implements CombinedRecognitionResult {
	public static final String ID_COMBINED_FIRST_NAME = "CroIDCombinedFirstName";
	public static final String ID_COMBINED_LAST_NAME = "CroIDCombinedLastName";
	public static final String ID_COMBINED_SEX = "CroIDCombinedSex";
	public static final String ID_COMBINED_CITIZENSHIP = "CroIDCombinedCitizenship";
	public static final String ID_COMBINED_DATE_OF_BIRTH = "CroIDCombinedDateOfBirth";
	public static final String ID_COMBINED_ADDRESS = "CroIDCombinedFullAddress";
	public static final String ID_COMBINED_FOR_NON_RESIDENT = "CroIDCombinedForNonResident";
	public static final String ID_COMBINED_ISSUED_BY = "CroIDCombinedIssuedBy";
	public static final String ID_COMBINED_DATE_OF_ISSUE = "CroIDCombinedDateOfIssue";
	public static final String ID_COMBINED_DATE_OF_EXPIRY = "CroIDCombinedDateOfExpiry";
	public static final String ID_COMBINED_DOCUMENT_NUMBER = "CroIDCombinedDocumentNumber";
	public static final String ID_COMBINED_OIB = "CroIDCombinedOIB";
	public static final String ID_COMBINED_DOCUMENT_BILINGUAL = "CroIDCombinedDocumentBilingual";
	/**
	 * The image keys are the image names from CroatianIDCombinedRecognizerSettings followed by
	 * ".Image". For example, FACE_IMAGE_NAME "Face" gives "Face.Image", so renaming an image there
	 * means changing the matching key here.
	 */
	public static final String ID_COMBINED_FACE_IMAGE_ENCODED = "Face.Image";
	public static final String ID_COMBINED_SIGNATURE_IMAGE_ENCODED = "Signature.Image";
	public static final String ID_COMBINED_FULL_FRONT_IMAGE_ENCODED = "FrontCroIDFullDocument.Image";
	public static final String ID_COMBINED_FULL_BACK_IMAGE_ENCODED = "BackCroIDFullDocument.Image";

	public static final String ID_COMBINED_MRTD_VERIFIED = "CroIDCombinedMRTDVerified";

	public static final Parcelable.Creator<CroatianIDCombinedRecognitionResult> CREATOR = new Parcelable.Creator<CroatianIDCombinedRecognitionResult>() {
		@Override
		public CroatianIDCombinedRecognitionResult createFromParcel(Parcel source) {
			return new CroatianIDCombinedRecognitionResult(source);
		}

		@Override
		public CroatianIDCombinedRecognitionResult[] newArray(int size) {
			return new CroatianIDCombinedRecognitionResult[size];
		}
	};

	public CroatianIDCombinedRecognitionResult(long nativeContext, boolean ownMemory, boolean partialResult) {
		super(nativeContext, ownMemory, partialResult);
	}

	@Override
	public String getTitle() {
		return "Croatian ID Combined";
	}

	public String getFirstName() {
		return getResultHolder().getString(ID_COMBINED_FIRST_NAME);
	}

	public String getLastName(){
		return getResultHolder().getString(ID_COMBINED_LAST_NAME);
	}

	public String getIdentityCardNumber() {
		return getResultHolder().getString(ID_COMBINED_DOCUMENT_NUMBER);
	}

	public String getSex() {
		return getResultHolder().getString(ID_COMBINED_SEX);
	}

	public String getCitizenship() {
		return getResultHolder().getString(ID_COMBINED_CITIZENSHIP);
	}

	public Date getDateOfBirth() {
		// The holder stores a DateResult rather than a Date; when the holder returns null, null is
		// returned instead of calling getDate on it.
		DateResult dR = (DateResult) getResultHolder().getObject(ID_COMBINED_DATE_OF_BIRTH);
		return dR != null ? dR.getDate() : null;
	}

	public Date getDocumentDateOfExpiry() {
		DateResult dR = (DateResult) getResultHolder().getObject(ID_COMBINED_DATE_OF_EXPIRY);
		return dR != null ? dR.getDate() : null;
	}

	public String getAddress() {
		return getResultHolder().getString(ID_COMBINED_ADDRESS);
	}

	/**
	 * Unlike isMRZVerified, this and isDocumentBilingual go through getBooleanElement instead of
	 * reading the holder directly.
	 */
	public boolean documentForNonResident() {
		return getBooleanElement(ID_COMBINED_FOR_NON_RESIDENT);
	}

	public String getIssuingAuthority() {
		return getResultHolder().getString(ID_COMBINED_ISSUED_BY);
	}

	public Date getDocumentDateOfIssue() {
		DateResult dR = (DateResult) getResultHolder().getObject(ID_COMBINED_DATE_OF_ISSUE);
		return dR != null ? dR.getDate() : null;
	}

	public String getPersonalIdentificationNumber() {
		return getResultHolder().getString(ID_COMBINED_OIB);
	}

	/**
	 * Reads the flag with a default of false, so a result with no stored verification flag reports
	 * the MRZ as not verified.
	 */
	public boolean isMRZVerified(){
		return getResultHolder().getBoolean(ID_COMBINED_MRTD_VERIFIED, false);
	}

	public boolean isDocumentBilingual() {
		return getBooleanElement(ID_COMBINED_DOCUMENT_BILINGUAL);
	}

	/**
	 * The cast assumes the stored value is a byte array or null; any other type throws
	 * ClassCastException.
	 */
	public byte[] getEncodedFaceImage() {
		return (byte[]) getResultHolder().getObject(ID_COMBINED_FACE_IMAGE_ENCODED);
	}

	public byte[] getEncodedSignatureImage() {
		return (byte[]) getResultHolder().getObject(ID_COMBINED_SIGNATURE_IMAGE_ENCODED);
	}

	public byte[] getEncodedFrontFullDocumentImage() {
		return (byte[]) getResultHolder().getObject(ID_COMBINED_FULL_FRONT_IMAGE_ENCODED);
	}

	public byte[] getEncodedBackFullDocumentImage() {
		return (byte[]) getResultHolder().getObject(ID_COMBINED_FULL_BACK_IMAGE_ENCODED);
	}

	/**
	 * Uses a literal key rather than a constant; with no stored value it reports that the two
	 * sides do not match.
	 */
	@Override
	public boolean isDocumentDataMatch() {
		return getResultHolder().getBoolean("documentBothSidesMatch", false);
	}

	/**
	 * Used only by CREATOR; all state is restored by the base class constructor.
	 */
	private CroatianIDCombinedRecognitionResult(Parcel in) {
		super(in);
	}
}
