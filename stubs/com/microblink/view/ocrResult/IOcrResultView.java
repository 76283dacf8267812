/* Stand-in for the scanning SDK's OCR overlay interface (the SDK is not served). */
package com.microblink.view.ocrResult;

import android.view.View;

import com.microblink.results.ocr.OcrResult;

/**
 * Overlay that shows where OCR read characters.
 */
public interface IOcrResultView {
    void addOcrResult(OcrResult ocrResult);

    void clearOcrResults();

    void setHostActivityOrientation(int hostActivityOrientation);

    View getView();
}
