/* Stand-in for the scanning SDK's document classifier interface (the SDK is not served). */
package com.microblink.recognizers.blinkocr;

import android.os.Parcelable;

/**
 * Tells which kind of document was scanned; the native engine calls it, so it must travel with
 * the settings.
 */
public interface DocumentClassifier extends Parcelable {
}
