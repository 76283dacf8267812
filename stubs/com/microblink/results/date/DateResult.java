/* Stand-in for the scanning SDK's date result (the SDK is not served). */
package com.microblink.results.date;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A date read from a document, with the text it was read from.
 */
public class DateResult implements Parcelable {

    private final Date date;
    private final String originalDateString;

    public DateResult(Date date, String originalDateString) {
        this.date = date;
        this.originalDateString = originalDateString;
    }

    public Date getDate() {
        return date;
    }

    public String getOriginalDateString() {
        return originalDateString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
        dest.writeString(originalDateString);
    }

    public static final Creator<DateResult> CREATOR = new Creator<DateResult>() {
        @Override
        public DateResult createFromParcel(Parcel in) {
            long time = in.readLong();
            return new DateResult(time == Long.MIN_VALUE ? null : new Date(time), in.readString());
        }

        @Override
        public DateResult[] newArray(int size) {
            return new DateResult[size];
        }
    };
}
