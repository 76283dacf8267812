/*
 * Holds one video recording record as public mutable fields defaulting to empty strings. The
 * quality score is an object that VideoDataTableDefinition stores as JSON; getStringId exposes id
 * as the entity key.
 */
package com.qualevik.daonlab.model.video_data;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

/**
 * this class handles the video data
 */

public class VideoData implements ModelEntityInterface {

    public String id = "";
    public String projectSessionId = "";
    public String videoTaskId = "";
    public String fileName = "";
    public String timeStamp = "";
    public String metadata = "";
    public QualityThresholdProfile qualityScore = null;

    public String getStringId(){
        return id;
    }
}
