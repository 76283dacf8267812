/*
 * Plain record for one captured flashing-video clip, keyed by id through getStringId;
 * FlashingVideoDataTableDefinition maps its fields to columns.
 */
package com.qualevik.daonlab.model.flashing_video_data;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class FlashingVideoData implements ModelEntityInterface {

    public String id = "";
    public String projectSessionId = "";
    public String flashingVideoTaskId = "";
    public String fileName = "";
    public String timeStamp = "";
    public String metadata = "";
    public String sequence = "";
    /**
     * Null by default; it is saved as Gson JSON text and a saved null reads back as null.
     */
    public QualityThresholdProfile qualityScore = null;

    @Override
    public String getStringId() {
        return id;
    }
}
