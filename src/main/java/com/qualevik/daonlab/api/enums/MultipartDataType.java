/*
 * Lists the kinds of multipart upload, each paired with the string getName returns; for the
 * document types the string differs from the constant name, as PictureDoc gives "pictureDocument".
 */
package com.qualevik.daonlab.api.enums;

/**
 * Enum grouping all possible multipart types to be uploaded
 *
 */
public enum MultipartDataType {

    Picture ("picture"),
   Video ("video"),
    FlashingVideo("flashingVideo"),
    Audio ("audio"),
    ProjectSession ("projectSession"),
    PictureDoc("pictureDocument"),
    PictureDocCapture("pictureDocumentCapture"),
    VideoDocCapture("videoDocumentCapture");

    private String name;

    MultipartDataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
