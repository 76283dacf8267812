/*
 * Stand-in for the scanning SDK's recognizer settings base class (the SDK is not served). The
 * settings live in the native engine behind the handle each subclass keeps; the stand-in engine
 * is Robolectric's instrumentation of com.microblink, under which those native methods return
 * default values.
 */
package com.microblink.recognizers.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of one recognizer; subclasses parcel their own values, this class writes nothing.
 */
public abstract class RecognizerSettings implements Parcelable {

    /** Native settings handles; each subclass uses one of them. */
    protected long nativeHandle;
    protected long nativeContext;
    protected long mNativeContext;
    protected long nativePointer;

    /**
     * @return whether the recognizer can only scan in landscape (none of the stand-in's can)
     */
    public boolean requiresLandscapeMode() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
