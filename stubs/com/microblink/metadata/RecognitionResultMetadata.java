/* Stand-in for the scanning SDK's RecognitionResultMetadata (the SDK is not served). */
package com.microblink.metadata;

import com.microblink.recognizers.BaseRecognitionResult;

/**
 * A result scanned before the scan as a whole is done, such as a document's first side.
 */
public class RecognitionResultMetadata extends Metadata {

    private final BaseRecognitionResult scannedResult;

    public RecognitionResultMetadata(BaseRecognitionResult scannedResult) {
        this.scannedResult = scannedResult;
    }

    public BaseRecognitionResult getScannedResult() {
        return scannedResult;
    }
}
