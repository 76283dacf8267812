/*
 * Settings for one flashing-video task inside a project task: timing, brightness, colour-slot
 * layout, sequence type and quality options, persisted by FlashingVideoTaskTableDefinition.
 */
package com.qualevik.daonlab.model.flashing_video_task;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class FlashingVideoTask implements ModelEntityInterface {

    public String id = "";
    public String projectTaskId = "";
    public String instruction = "";
    public int duration = 0;
    public int orderNo = -1;

    public int brightness = 0;
    public int durationOfColourSlot = 0;
    public int numberOfColourSlots = 0;

    public String sequenceType = "";
    public boolean useQuality = false;
    public boolean qualityUI = false;
    public boolean qualityLivePreview = false;
    public String qualityProvider = "";

    /**
     * No column in the flashing_video_task table holds this profile, so entities read back by the
     * table definition keep it null.
     */
    public QualityThresholdProfile qualityThresholdProfile = null;

    @Override
    public String getStringId() {
        return id;
    }
}
