package com.microblink.recognizers.blinkid.mrtd;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.results.date.DateResult;
import com.microblink.results.ocr.OcrResult;
import com.microblink.secured.DocumentRecognitionResult;

import java.util.Date;

/**
 * Result of MRTD recognition.
 */
public class MRTDRecognitionResult extends DocumentRecognitionResult {

    public static final Parcelable.Creator<MRTDRecognitionResult> CREATOR = new Parcelable.Creator<MRTDRecognitionResult>() {
        @Override
        public MRTDRecognitionResult createFromParcel(Parcel parcel) {
            return new MRTDRecognitionResult(parcel);
        }

        @Override
        public MRTDRecognitionResult[] newArray(int size) {
            return new MRTDRecognitionResult[size];
        }
    };

    public MRTDRecognitionResult(long nativeContext, boolean unparsedResult, boolean unverifiedResult) {
        super(nativeContext, unparsedResult, unverifiedResult);
    }

    protected MRTDRecognitionResult(Parcel parcel) {
        super(parcel);
    }

	/**
	 * Returns type of MRTD document that is recognized
	 * @return MRTD document type that is recognized
	 */
    public MRTDDocumentType getDocumentType()
    {
    	// The native side stores the type as an ordinal into MRTDDocumentType.values(), with -1
    	// meaning no type was set; reordering the enum constants changes which type every stored
    	// value maps to.
    	int documentType = getResultHolder().getInt("MrtdDocumentType", -1);
    	if(documentType != -1)
    		return MRTDDocumentType.values()[documentType];
    	// Callers get null, not a default type, when the key is missing or holds -1.
    	return null;
    }
	
    /**
     * Gets primary identifier of person
     * @return primary identifier of person
     */
    public String getPrimaryId() {
        return getResultHolder().getString("PrimaryId");
    }
        
    /**
     * Gets secondary identifier of person
     * @return secondary identifier of person
     */
    public String getSecondaryId() {
        return getResultHolder().getString("SecondaryId");
    }
        
    /**
     * Gets issuer
     * @return issuer
     */
    public String getIssuer() {
        return getResultHolder().getString("Issuer");
    }
        
    /**
     * Gets date of birth of person
     * @return date of birth of person
     */
    public Date getDateOfBirth(){
        // The cast and the getDate call assume the holder has a DateResult under this key; a
        // missing entry makes this throw a NullPointerException instead of returning null.
        return ((DateResult)getResultHolder().getObject("DateOfBirth")).getDate();
    }

    /**
     * Returns the raw date of birth document data
     * @return raw date of birth from document
     */
    public String getRawDateOfBirth() {
        // Shares the "DateOfBirth" entry with getDateOfBirth, so both fail the same way when it is
        // missing.
        return ((DateResult)getResultHolder().getObject("DateOfBirth")).getOriginalDateString();
    }
        
    /**
     * Gets document number of document
     * @return document number of document
     */
    public String getDocumentNumber() {
        return getResultHolder().getString("DocumentNumber");
    }
        
    /**
    * Gets nationality of person
    */
    public String getNationality() {
        return getResultHolder().getString("Nationality");
    }
        
    /**
     * Gets sex of person
     * @return sex of person
     */
    public String getSex() {
        return getResultHolder().getString("Sex");
    }
        
    /**
     * Gets document code
     * @return document code
     */
    public String getDocumentCode() {
        return getResultHolder().getString("DocumentCode");
    }
        
    /**
     * Gets date of expiry
     * @return date of expiry
     */
    public Date getDateOfExpiry(){
        // Same contract as getDateOfBirth: a missing "DateOfExpiry" entry throws instead of
        // returning null.
        return ((DateResult)getResultHolder().getObject("DateOfExpiry")).getDate();
    }

    /**
     * Returns the raw date of expiry document data
     * @return raw date of expiry from document
     */
    public String getRawDateOfExpiry() {
        return ((DateResult)getResultHolder().getObject("DateOfExpiry")).getOriginalDateString();
    }
        
    /**
     * Gets optional field 1
     * @return optional field 1
     */
    public String getOpt1() {
        return getResultHolder().getString("Opt1");
    }
        
    /**
     * Gets optional field 2
     * @return optional field 2
     */
    public String getOpt2() {
        return getResultHolder().getString("Opt2");
    }

    /**
     * Returns alienNumber of US resident
     * @return alien number of US resident
     */
    public String getAlienNumber() {
        return getResultHolder().getString("AlienNumber");
    }

    /**
     * Returns application receipt number of document holder
     * @return application receipt number of document holder
     */
    public String getApplicationReceiptNumber() {
        // The key is spelled "Reciept" and must match the key the result holder is filled with, so
        // correcting the spelling here alone would make this always miss.
        return getResultHolder().getString("ApplicationRecieptNumber");
    }

    /**
     * Returns immigrantCaseNumber of US resident
     * @return immigrant case number of US resident
     */
    public String getImmigrantCaseNumber() {
        return getResultHolder().getString("ImmigrantCaseNumber");
    }

    /**
     * Returns raw MRZ text read from the image.
     * The text has NOT been syntactically nor semantically checked for correctness.
     * Note that you should probably not use this result directly. Instead, use result
     * fields such as {@link #getDocumentNumber()}, {@link #getDateOfBirth()}, etc.,
     * because they are already parsed (and validated) from this raw text. This is provided
     * only for completness and should usually not be needed.
     * @return raw MRZ text from the image
     */
    public String getMRZText() {
        // The raw MRZ is stored under "MRTDRaw", not under a key named after MRZ.
        return getResultHolder().getString("MRTDRaw");
    }
    
    /**
     * Returns OCR result that was used to parse result fields.
     * @return OCR result
     */
    @Override
    public OcrResult getOcrResult() {
    	// The cast fails at runtime if something other than an OcrResult is stored under
    	// "OCRResult".
    	return (OcrResult) getResultHolder().getParcelable("OCRResult");
	}
    
    /**
     * Returns whether MRZ was successfully parsed
     * @return true if MRZ is parsed
     */
    public boolean isMRZParsed() {
        // Defaults to false when the flag is absent, so a missing flag reads the same as a failed
        // parse.
        return getResultHolder().getBoolean("MrtdParsed", false);
    }

    /**
     * Returns whether MRZ checksums were verified and are valid.
     * @return true if checksums were verified and are valid, false otherwise.
     */
    public boolean isMRZVerified() {
        // Defaults to false when absent, the same as failed or unchecked checksums.
        return getResultHolder().getBoolean("MrtdVerified", false);
    }

	@Override
	public String getDocumentClassificationResult() {
		// Only widens to public access; the value comes unchanged from the superclass.
		return super.getDocumentClassificationResult();
	}

    @Override
    public String getTitle() {
        return "MRTD result";
    }
}
