/* Stand-in for the scanning SDK's scan result listener (the SDK is not served). */
package com.microblink.view.recognition;

import com.microblink.recognizers.RecognitionResults;

/**
 * Receives the results when a scan is done.
 */
public interface ScanResultListener {
    void onScanningDone(RecognitionResults results);
}
