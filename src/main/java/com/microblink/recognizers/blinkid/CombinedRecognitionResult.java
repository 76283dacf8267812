package com.microblink.recognizers.blinkid;

import android.os.Parcelable;

/**
 * Interface for combined recognition results in BlinkID library.
 */
public interface CombinedRecognitionResult extends Parcelable {
    /**
     * Shows whether data on the provided document and data on the scanned document match.
     *
     * @return whether data on provided document and data on the scanned document match.
     */
    public boolean isDocumentDataMatch();
}
