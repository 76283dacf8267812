/* Stand-in for the scanning SDK's scan results (the SDK is not served). */
package com.microblink.recognizers;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.view.recognition.RecognitionType;

/**
 * The results of one scan, one per recognizer that produced any, and the outcome.
 */
public class RecognitionResults implements Parcelable {

    private final BaseRecognitionResult[] recognitionResults;
    private final RecognitionType recognitionType;

    public RecognitionResults(BaseRecognitionResult[] recognitionResults, RecognitionType recognitionType) {
        this.recognitionResults = recognitionResults;
        this.recognitionType = recognitionType;
    }

    public BaseRecognitionResult[] getRecognitionResults() {
        return recognitionResults;
    }

    public RecognitionType getRecognitionType() {
        return recognitionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(recognitionResults, flags);
        dest.writeInt(recognitionType == null ? -1 : recognitionType.ordinal());
    }

    public static final Creator<RecognitionResults> CREATOR = new Creator<RecognitionResults>() {
        @Override
        public RecognitionResults createFromParcel(Parcel in) {
            Parcelable[] read = in.readParcelableArray(RecognitionResults.class.getClassLoader());
            BaseRecognitionResult[] results = null;
            if (read != null) {
                results = new BaseRecognitionResult[read.length];
                System.arraycopy(read, 0, results, 0, read.length);
            }
            int type = in.readInt();
            return new RecognitionResults(results, type == -1 ? null : RecognitionType.values()[type]);
        }

        @Override
        public RecognitionResults[] newArray(int size) {
            return new RecognitionResults[size];
        }
    };
}
