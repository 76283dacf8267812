/*
 * Holds one behavioral data sample for a session and task as public string fields, each starting
 * empty, read from or written to landalio_data.
 */
package com.qualevik.daonlab.model.landalio_data;

import com.qualevik.daonlab.model.ModelEntityInterface;

public class LandalioData implements ModelEntityInterface {

    @Override
    public String getStringId() {
        return null;
    }

    public String id = "";
    public String projectSessionId = "";
    public String behaviorTaskId = "";
    public String landaLio = "";
    public String timeStamp = "";
    public String metadata = "";

}
