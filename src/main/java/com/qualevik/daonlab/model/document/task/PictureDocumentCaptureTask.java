/*
 * Holds one document capture task as public fields. The capture type, mode, camera, flash and
 * recording settings are plain strings that its table definition maps to and from a row.
 */
package com.qualevik.daonlab.model.document.task;

import com.qualevik.daonlab.model.ModelEntityInterface;

public class PictureDocumentCaptureTask implements ModelEntityInterface {

    public String id = "";
    public String projectTaskId = "";
    public String comment = "";
    public int orderNo = 0;
    public boolean activeNow = false;
    public String documentCaptureType = "";
    public String captureMode = "";
    public String cameraType = "";
    public String flashType = "";
    public String recordingType = "";

    @Override
    public String getStringId() {
        return null;
    }
}
