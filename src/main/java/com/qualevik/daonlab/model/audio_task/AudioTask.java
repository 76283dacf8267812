/*
 * Holds one audio task with defaults of empty text, zero numbers, false flags and type "TEXT",
 * until parsing fills in stored values.
 */
package com.qualevik.daonlab.model.audio_task;

import com.qualevik.daonlab.model.ModelEntityInterface;

public class AudioTask implements ModelEntityInterface {

    @Override
    public String getStringId() {
        return id;
    }

    public String id = "";
    public String projectTaskId = "";
    public String phrase = "";
    public String instruction = "";
    public int phraseId = 0;
    public int orderNo = 0;
    public String type = "TEXT";
    public boolean activeNow = false;
    public boolean qualityFeedback = false;
}
