package com.qualevik.dmds.models;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * The face found on a document, with its quality scores.
 */
public class DMDSFace {

    private Bitmap faceImage;
    /**
     * Starts at 0, so an unscored face reads as the lowest score.
     */
    private double qualityScore = 0;
    /**
     * Null until set; kept as given, not copied.
     */
    private Map<String, String> qualityMeasures;

    public Bitmap getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(Bitmap faceImage) {
        this.faceImage = faceImage;
    }

    /**
     * @return global quality score of the face, 0 until a face is scored
     */
    public double getQualityScore() {
        return qualityScore;
    }

    public void setQualityScore(double qualityScore) {
        this.qualityScore = qualityScore;
    }

    /**
     * @return each quality measure by name
     */
    public Map<String, String> getQualityMeasures() {
        return qualityMeasures;
    }

    public void setQualityMeasures(Map<String, String> qualityMeasures) {
        this.qualityMeasures = qualityMeasures;
    }

    @Override
    public String toString() {
        // Leaves out the bitmap so logging prints only the scores.
        return "DMDSFace{qualityScore=" + qualityScore + ", qualityMeasures=" + qualityMeasures + "}";
    }
}
