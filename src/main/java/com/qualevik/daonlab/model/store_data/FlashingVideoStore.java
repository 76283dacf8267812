/*
 * Carries one flashing-video capture record on top of the StoreData fields: its sequence, file,
 * duration and timing, plus the quality profile scored for it.
 */
package com.qualevik.daonlab.model.store_data;

import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class FlashingVideoStore extends StoreData {

    public String flashingVideoTaskId;
    public String id;
    public String instruction;
    public String sequence = "";
    public String fileName;
    public int duration;
    public String timestamp;
    public String metadata;
    public int index;
    public QualityThresholdProfile qualityScore;
}
