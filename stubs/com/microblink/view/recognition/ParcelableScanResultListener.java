/* Stand-in for the scanning SDK's parcelable scan result listener (the SDK is not served). */
package com.microblink.view.recognition;

import android.os.Parcelable;

/**
 * A ScanResultListener that can travel in an intent.
 */
public interface ParcelableScanResultListener extends ScanResultListener, Parcelable {
}
