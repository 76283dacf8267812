package com.microblink.recognizers.blinkid.czechia.back;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.recognizers.blinkid.mrtd.MRTDRecognitionResult;

/**
 * Result for the back side of the Czech identity card; it extends the MRTD result, so the machine
 * readable zone fields come from the base class and this class adds only the fields printed on the
 * card.
 */
public class CzechIDBackSideRecognitionResult extends MRTDRecognitionResult {
    @Override
    public String getTitle() {
        return "Czech ID Back Side";
    }

    public static final Parcelable.Creator<CzechIDBackSideRecognitionResult> CREATOR = new Parcelable.Creator<CzechIDBackSideRecognitionResult>() {
        @Override
        public CzechIDBackSideRecognitionResult createFromParcel(Parcel source) {
            return new CzechIDBackSideRecognitionResult(source);
        }

        @Override
        public CzechIDBackSideRecognitionResult[] newArray(int size) {
            return new CzechIDBackSideRecognitionResult[size];
        }
    };

    public CzechIDBackSideRecognitionResult(long ptr,
                                     boolean hasParseData,
                                     boolean hasOcrResultData) {
        super(ptr, hasParseData, hasOcrResultData);
    }

    /**
     * Retrieves extracted authority, if it is available.
     * @return authority or null if it was not recognized or if its recognition was not requested.
     */
    public String getAuthority() {
        // The strings are the parser name and the field name, and they must match the names the
        // recognizer uses; a mismatch returns null, not an error.
        return getParsedResult("CzIDAuthority", "Authority");
    }

    /**
     * Retrieves extracted address, if it is available.
     * @return address or null if it was not recognized or if its recognition was not requested.
     */
    public String getAddress() {
        return getParsedResult("CzIDAddress", "Address");
    }

    /**
     * Retrieves extracted personal number, if it is available.
     * @return personal number or null if it was not recognized or if its recognition was not requested.
     */
    public String getPersonalNumber() {
        return getParsedResult("CzIDPersonalNumber", "PersonalNumber");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no state of its own, so parceling and unparceling are left entirely to the base
        // class.
        super.writeToParcel(dest, flags);
    }


    private CzechIDBackSideRecognitionResult(Parcel source) {
        super(source);
    }
}
