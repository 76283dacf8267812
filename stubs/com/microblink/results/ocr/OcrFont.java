/* Stand-in for the scanning SDK's OCR font list (the SDK is not served). */
package com.microblink.results.ocr;

/**
 * Font a character was read in; stored by ordinal, so the order matters.
 */
public enum OcrFont {
    OCR_FONT_ANY
}
