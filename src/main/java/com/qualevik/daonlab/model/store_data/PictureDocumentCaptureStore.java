/*
 * Carries one document capture record, adding file, capture mode and document type to the shared
 * StoreData fields.
 */
package com.qualevik.daonlab.model.store_data;

public class PictureDocumentCaptureStore extends StoreData {

    public String pictureDocumentCaptureTaskId;
    public String id;
    public String comment;
    public String fileName;
    public String timestamp;
    public String metadata;
    public int index;
    public String captureMode;
    public String documentCaptureType;
}
