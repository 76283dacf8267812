/* Stand-in for the scanning SDK's result data holder (the SDK is not served): a Bundle. */
package com.microblink.recognizers;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Named values a recognizer filled in: strings, dates, numbers, flags, images and parsed
 * results.
 */
public class ResultHolder {

    private final Bundle data;

    ResultHolder(Bundle data) {
        this.data = data;
    }

    Bundle getData() {
        return data;
    }

    public String getString(String key) {
        return data.getString(key);
    }

    /**
     * @return the value under key whatever its type, or null
     */
    public Object getObject(String key) {
        return data.get(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return data.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return data.getInt(key, defaultValue);
    }

    public Parcelable getParcelable(String key) {
        return data.getParcelable(key);
    }
}
