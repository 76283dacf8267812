/*
 * Stand-in for the scanning SDK's recognition result base class (the SDK is not served). A
 * result's values live in its ResultHolder, which is parcelled whole; results the stand-in
 * engine hands over from a native context carry no values.
 */
package com.microblink.recognizers;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of one recognizer; subclasses read their fields from the result holder.
 */
public abstract class BaseRecognitionResult implements Parcelable {

    private final ResultHolder resultHolder;

    /**
     * Result the engine filled in behind a native context; the stand-in engine fills in nothing.
     */
    protected BaseRecognitionResult(long nativeContext, boolean owner, boolean temporary) {
        this(new Bundle());
    }

    protected BaseRecognitionResult(Bundle data) {
        resultHolder = new ResultHolder(data);
    }

    protected BaseRecognitionResult(Parcel in) {
        this(in.readBundle(BaseRecognitionResult.class.getClassLoader()));
    }

    protected ResultHolder getResultHolder() {
        return resultHolder;
    }

    /**
     * @return the flag stored under key, false when absent
     */
    protected boolean getBooleanElement(String key) {
        return resultHolder.getBoolean(key, false);
    }

    /**
     * @return short name of the result, for display and debugging
     */
    public String getTitle() {
        return getClass().getSimpleName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(resultHolder.getData());
    }
}
