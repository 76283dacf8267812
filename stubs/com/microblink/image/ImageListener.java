/* Stand-in for the scanning SDK's image listener (the SDK is not served). */
package com.microblink.image;

import android.os.Parcelable;

/**
 * Receives the images a scan produces; parcelable so that it can travel in an intent.
 */
public interface ImageListener extends Parcelable {
    void onImageAvailable(Image image);
}
