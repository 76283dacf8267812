/*
 * Holds one quality measure's observed range, threshold range and visibility, plus lists of scores
 * for recorded and preview capture.
 */
package com.qualevik.daonlab.model.quality_threshold_profile;

import com.qualevik.daonlab.capturing.quality.FaceQuality;
import com.qualevik.daonlab.model.ModelEntityInterface;

import java.util.List;

public class ProfileValue implements ModelEntityInterface {

    /**
     * Marked transient, so these two keys are left out by serializers that honour that modifier.
     */
    public transient String id = "";
    public transient String thresholdProfileId = "";
    public float min = -1;
    public float max = -1;
    public float thresholdMin = -1;
    public float thresholdMax = -1;
    public boolean visible = false; // default not display
    public List<FaceQuality.FaceQualityScore> scoresRec = null;
    public List<FaceQuality.FaceQualityScore> scoresPreview = null;

    @Override
    public String getStringId() {
        return id;
    }
}
