/* Stand-in for the scanning SDK's OcrMetadata (the SDK is not served). */
package com.microblink.metadata;

import com.microblink.results.ocr.OcrResult;

/**
 * The characters OCR read from the current frame.
 */
public class OcrMetadata extends Metadata {

    private final OcrResult ocrResult;

    public OcrMetadata(OcrResult ocrResult) {
        this.ocrResult = ocrResult;
    }

    public OcrResult getOcrResult() {
        return ocrResult;
    }
}
