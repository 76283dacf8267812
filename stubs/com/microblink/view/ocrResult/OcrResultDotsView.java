/* Stand-in for the scanning SDK's OCR dots overlay (the SDK is not served): a plain empty view. */
package com.microblink.view.ocrResult;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.microblink.results.ocr.OcrResult;

/**
 * Overlay marking the characters OCR read; the stand-in draws nothing.
 */
public class OcrResultDotsView extends View implements IOcrResultView {

    public OcrResultDotsView(Context context, AttributeSet attrs, int hostActivityOrientation) {
        super(context, attrs);
    }

    @Override
    public void addOcrResult(OcrResult ocrResult) {
    }

    @Override
    public void clearOcrResults() {
    }

    @Override
    public void setHostActivityOrientation(int hostActivityOrientation) {
    }

    @Override
    public View getView() {
        return this;
    }
}
