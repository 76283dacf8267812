/*
 * Holds one video task as public mutable fields: ids, instruction, duration, order, quality flags
 * and provider, a threshold profile and a start position action kept as raw text. getStringId
 * returns id alone.
 */
package com.qualevik.daonlab.model.video_task;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

/**
 * Data structure of a video task
 */

public class VideoTask implements ModelEntityInterface {

    public String id = "";

    public String projectTaskId = "";

    public String instruction = "";

    public int duration = 0;

    /**
     * Defaults to -1 until an order is assigned or loaded.
     */
    public int orderNo = -1;

    public boolean useQuality = false;

    public boolean qualityUI = false;

    public boolean qualityLivePreview = false;

    public String qualityProvider = "";

    /**
     * VideoTaskTableDefinition neither stores nor reads this field, so it is null on every task
     * loaded from the table.
     */
    public QualityThresholdProfile qualityThresholdProfile = null;

    public String startPositionAction = null;


    public String getStringId(){
        return id;
    }
}
