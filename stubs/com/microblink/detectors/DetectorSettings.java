/* Stand-in for the scanning SDK's detector settings base type (the SDK is not served). */
package com.microblink.detectors;

import android.os.Parcelable;

/**
 * Settings of a detector, kept by the native engine under a context handle.
 */
public abstract class DetectorSettings implements Parcelable {

    protected long nativeContext;

    public long getNativeContext() {
        return nativeContext;
    }
}
