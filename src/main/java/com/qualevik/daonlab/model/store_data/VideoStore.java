/*
 * Carries one video capture record, adding instruction, file, duration, timing and its scored
 * quality profile to the shared StoreData fields.
 */
package com.qualevik.daonlab.model.store_data;

import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class VideoStore extends StoreData {

    public String videoTaskId;
    public String id;
    public String instruction;
    public String fileName;
    public int duration;
    public String timestamp;
    public String metadata;
    public int index;
    public QualityThresholdProfile qualityScore;
}
