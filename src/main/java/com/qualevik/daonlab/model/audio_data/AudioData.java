/*
 * Holds one audio data record as public string fields, each starting empty, with the id field also
 * returned as its string identifier.
 */
package com.qualevik.daonlab.model.audio_data;

import com.qualevik.daonlab.model.ModelEntityInterface;

public class AudioData implements ModelEntityInterface {

    @Override
    public String getStringId() {
        return id;
    }

    public String id = "";
    public String projectSessionId = "";
    public String audioTaskId = "";
    public String fileName = "";
    public String timeStamp = "";
    public String metadata = "";
}
