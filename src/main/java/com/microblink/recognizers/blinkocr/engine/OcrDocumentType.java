/*
 * Four OCR document types, with ordinals in declaration order.
 */
package com.microblink.recognizers.blinkocr.engine;

public enum OcrDocumentType {
    OCR_DOCUMENT_TYPE_GENERIC,
    OCR_DOCUMENT_TYPE_MICR,
    OCR_DOCUMENT_TYPE_ARABIC,
    OCR_DOCUMENT_TYPE_DEEP
}
