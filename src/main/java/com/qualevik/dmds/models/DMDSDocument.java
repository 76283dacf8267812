package com.qualevik.dmds.models;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * A scanned document: its images, where it lies in the unprocessed image, its type and the text
 * read from it.
 */
public class DMDSDocument {

    /**
     * A plain holder: every object field is null and the score 0 until a setter runs.
     */
    private Bitmap processedImage;
    private Bitmap unprocessedImage;
    /**
     * Stays 0 when no score was set, so 0 does not tell an unscored document from a zero score.
     */
    private double qualityScore;
    private DMDSQuadrangle processedDocumentCoordinates;
    private String documentType;
    /**
     * Held as given, not copied, so later changes to the caller's map show here.
     */
    private Map<String, String> textExtracted;

    /**
     * @return the document cut out of the frame
     */
    public Bitmap getProcessedImage() {
        return processedImage;
    }

    public void setProcessedImage(Bitmap processedImage) {
        this.processedImage = processedImage;
    }

    /**
     * @return the whole camera frame the document was found in
     */
    public Bitmap getUnprocessedImage() {
        return unprocessedImage;
    }

    public void setUnprocessedImage(Bitmap unprocessedImage) {
        this.unprocessedImage = unprocessedImage;
    }

    public double getQualityScore() {
        return qualityScore;
    }

    public void setQualityScore(double qualityScore) {
        this.qualityScore = qualityScore;
    }

    /**
     * @return the document's corners in the unprocessed image, or null when not known
     */
    public DMDSQuadrangle getProcessedDocumentCoordinates() {
        return processedDocumentCoordinates;
    }

    public void setProcessedDocumentCoordinates(DMDSQuadrangle processedDocumentCoordinates) {
        this.processedDocumentCoordinates = processedDocumentCoordinates;
    }

    /**
     * @return name of the {@link DocTypeEnum} recognised, or null when none was
     */
    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * @return each field read from the document by name
     */
    public Map<String, String> getTextExtracted() {
        return textExtracted;
    }

    public void setTextExtracted(Map<String, String> textExtracted) {
        this.textExtracted = textExtracted;
    }

    @Override
    public String toString() {
        // Leaves out both bitmaps so logging a document prints its fields, not image objects.
        return "DMDSDocument{documentType=" + documentType + ", qualityScore=" + qualityScore
                + ", coordinates=" + processedDocumentCoordinates + ", textExtracted=" + textExtracted + "}";
    }
}
