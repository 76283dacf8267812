/*
 * Record for one captured picture, keyed by id through getStringId; PictureDataTableDefinition
 * stores its fields as columns and qualityScore as Gson JSON text.
 */
package com.qualevik.daonlab.model.picture_data;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class PictureData implements ModelEntityInterface {

    public String id = "";
    public String projectSessionId = "";
    public String pictureTaskId = "";
    public String fileName = "";
    public String timeStamp = "";
    public String metadata = "";
    public QualityThresholdProfile qualityScore;

    @Override
    public String getStringId() {
        return id;
    }
}
