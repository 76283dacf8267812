/*
 * Holds one captured document picture as public fields that default to empty strings and zeros.
 * Its table definition copies every field to and from a database row, and the id field doubles as
 * the string id.
 */
package com.qualevik.daonlab.model.document.data;

import com.qualevik.daonlab.model.ModelEntityInterface;

public class PictureDocumentCaptureData implements ModelEntityInterface {

    public String id = "";
    public String projectSessionId = "";
    public String documentTaskId = "";
    public String fileName = "";
    public String timeStamp = "";
    public String metadata = "";
    public String cameraType = "";
    public String flashType = "";
    public String recordingType = "";
    public int rectPtTop = 0;
    public int rectPtBottom = 0;
    public int rectPtLeft = 0;
    public int rectPtRight = 0;

    @Override
    public String getStringId() {
        return id;
    }

}
