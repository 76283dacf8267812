/*
 * Carries one document picture record, adding its file, action, SDK type and quality profile to
 * the session and subject fields of StoreData.
 */
package com.qualevik.daonlab.model.store_data;

import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;

public class PictureDocStore extends StoreData {

    public String pictureDocumentTaskId;
    public String id;
    public String comment;
    public String fileName;
    public String timestamp;
    public String metadata;
    public int index;
    public String action;
    public QualityThresholdProfile qualityScore;
    public String sdkType;
}
