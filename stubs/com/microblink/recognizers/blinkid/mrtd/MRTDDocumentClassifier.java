/* Stand-in for the scanning SDK's travel document classifier interface (the SDK is not served). */
package com.microblink.recognizers.blinkid.mrtd;

import android.os.Parcelable;

/**
 * Tells which kind of travel document was scanned; the native engine calls it, so it must
 * travel with the settings.
 */
public interface MRTDDocumentClassifier extends Parcelable {
}
