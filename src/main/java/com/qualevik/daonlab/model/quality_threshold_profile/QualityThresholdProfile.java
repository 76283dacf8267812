/*
 * Describes one quality threshold profile: its name, its provider and one ProfileValue per
 * measured face property, plus lists of messages for recorded and preview capture. The taskId
 * field links it to a task, and together with id it forms the stored row key.
 */
package com.qualevik.daonlab.model.quality_threshold_profile;

import com.qualevik.daonlab.capturing.quality.FaceQuality;
import com.qualevik.daonlab.model.ModelEntityInterface;

import java.util.List;

public class QualityThresholdProfile implements ModelEntityInterface {

    public String id = "";
    /**
     * Transient, so these two ids are skipped by serializers that honour that modifier.
     */
    public transient String thresholdId = "";
    public transient String taskId = "";
    public String profileName = "";
    public String qualityProvider = "";
    public ProfileValue faceFoundConfidence = null;
    public ProfileValue eyesFoundConfidence = null;
    public ProfileValue eyesDistance = null;
    public ProfileValue poseAngle = null;
    public ProfileValue faceFrontalConfidence = null;
    public ProfileValue uniformLightningConfidence = null;
    public ProfileValue exposure = null;
    public ProfileValue sharpness = null;
    public ProfileValue grayscaleDensity = null;
    public ProfileValue eyesOpenConfidence = null;
    public ProfileValue globalScore = null;
    public List<FaceQuality.FaceQualityMsg> msgRec = null;
    public List<FaceQuality.FaceQualityMsg> msgPreview = null;

    @Override
    public String getStringId() {
        return id;
    }
}
