package com.microblink.recognizers.blinkid.serbia.front;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkocr.BlinkOCRRecognitionResult;
import com.microblink.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Front-side result built on BlinkOCR parsed fields. Dates arrive as text and are parsed on every
 * call.
 */
public class SerbianIDFrontSideRecognitionResult extends BlinkOCRRecognitionResult {

    @Override
    public String getTitle() {
        return "Serbian ID Front Side";
    }

    public SerbianIDFrontSideRecognitionResult(long nativeContext, boolean moveOwnership,
                                      boolean temporaryResultHolderOwnership) {
        super(nativeContext, moveOwnership, temporaryResultHolderOwnership);
    }

    /**
     * Returns null for null input or for text not in "dd.MM.yyyy" form, so callers cannot tell a
     * missing value from an unparsable one.
     */
    private Date parseDate(String val) {
        if (val == null) {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses lenient parsing, so for example "32.01.2020" rolls over to 1 Feb 2020.
        DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
        Date date = null;
        try {
            date = formatter.parse(val);
        } catch (ParseException e) {
            // A parse failure is logged and swallowed, and the method returns null.
            Log.e(this, "Unable to parse date '{}'", val);
        }
        return date;
    }

    /**
     * Returns the Issued Date of the Serbian ID Card.
     *
     * @return issuing date of the Serbian id card.
     */
    public Date getIssuingDate() {
        // The parser name "SrbIDIssuingDate" and field "IssuingDate" must match the names the
        // recognizer registers.
        return parseDate(getParsedResult("SrbIDIssuingDate", "IssuingDate"));
    }

    /**
     * Returns the Valid Until Date of the Serbian ID Card.
     *
     * @return expiry date of the Serbian id card.
     */
    public Date getValidUntil() {
        return parseDate(getParsedResult("SrbIDValidUntil", "ValidUntil"));
    }

    /**
     * Returns the Document Number of the Serbian ID Card.
     *
     * @return document number of the Serbian id card.
     */
    public String getDocumentNumber() {
        // Returned as raw text from the parser, without date handling.
        return getParsedResult("SrbIDDocumentNumber", "DocumentNumber");
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // No extra state is parceled. The base class carries all parsed results.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SerbianIDFrontSideRecognitionResult> CREATOR = new Parcelable.Creator<SerbianIDFrontSideRecognitionResult>() {
        public SerbianIDFrontSideRecognitionResult createFromParcel(Parcel in) {
            return new SerbianIDFrontSideRecognitionResult(in);
        }

        public SerbianIDFrontSideRecognitionResult[] newArray(int size) {
            return new SerbianIDFrontSideRecognitionResult[size];
        }
    };

    private SerbianIDFrontSideRecognitionResult(Parcel in) {
        super(in);
    }

}
