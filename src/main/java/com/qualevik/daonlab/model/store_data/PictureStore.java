/*
 * Carries one picture capture record, adding comment, file, timing and its scored quality profile
 * to the shared StoreData fields.
 */
package com.qualevik.daonlab.model.store_data;

import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class PictureStore extends StoreData {

    public String pictureTaskId;
    public String id;
    public String comment;
    public String fileName;
    public String timestamp;
    public String metadata;
    public int index;
    public QualityThresholdProfile qualityScore;
}
