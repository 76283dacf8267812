package com.qualevik.dmds.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Switches for the default scanning overlay.
 */
public class DMDSDefaultUiOptions implements Parcelable {

    /**
     * Display and feedback switches start on; both manual cropping switches start off.
     */
    private boolean showScanCompleteVisualFeedback = true;
    private boolean playScanCompleteVisualAudioFeedback = true;
    private boolean showCancelButton = true;
    private boolean showTorchButton = true;
    private boolean allowManualCroppingEdgeDetection = false;
    private boolean allowManualCroppingDocumentRecognition = false;
    private boolean showScanningFeedback = true;

    public DMDSDefaultUiOptions() {
    }

    /**
     * Reads the flags in exactly the order writeToParcel writes them, one byte each. A field
     * added, removed or reordered in one place must change in the other, or every later flag takes
     * its neighbour's value.
     */
    protected DMDSDefaultUiOptions(Parcel in) {
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        showScanCompleteVisualFeedback = in.readByte() != 0;
        playScanCompleteVisualAudioFeedback = in.readByte() != 0;
        showCancelButton = in.readByte() != 0;
        showTorchButton = in.readByte() != 0;
        allowManualCroppingEdgeDetection = in.readByte() != 0;
        allowManualCroppingDocumentRecognition = in.readByte() != 0;
        showScanningFeedback = in.readByte() != 0;
    }

    /**
     * Android finds this by the name CREATOR when unparcelling, so it must stay public, static and
     * named so.
     */
    public static final Creator<DMDSDefaultUiOptions> CREATOR = new Creator<DMDSDefaultUiOptions>() {
        @Override
        public DMDSDefaultUiOptions createFromParcel(Parcel in) {
            return new DMDSDefaultUiOptions(in);
        }

        @Override
        public DMDSDefaultUiOptions[] newArray(int size) {
            return new DMDSDefaultUiOptions[size];
        }
    };

    /**
     * @return true to show the scanned document when the scan completes
     */
    public boolean isShowScanCompleteVisualFeedback() {
        return showScanCompleteVisualFeedback;
    }

    /**
     * @param showScanCompleteVisualFeedback true to show the scanned document when the scan completes
     */
    public void setShowScanCompleteVisualFeedback(boolean showScanCompleteVisualFeedback) {
        this.showScanCompleteVisualFeedback = showScanCompleteVisualFeedback;
    }

    /**
     * @return true to flash the overlay and beep when the document is scanned
     */
    public boolean isPlayScanCompleteVisualAudioFeedback() {
        return playScanCompleteVisualAudioFeedback;
    }

    /**
     * @param playScanCompleteVisualAudioFeedback true to flash the overlay and beep when the document is scanned
     */
    public void setPlayScanCompleteVisualAudioFeedback(boolean playScanCompleteVisualAudioFeedback) {
        this.playScanCompleteVisualAudioFeedback = playScanCompleteVisualAudioFeedback;
    }

    /**
     * @return true to show a button that cancels scanning
     */
    public boolean isShowCancelButton() {
        return showCancelButton;
    }

    /**
     * @param showCancelButton true to show a button that cancels scanning
     */
    public void setShowCancelButton(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    /**
     * @return true to show a torch button when the camera has a torch
     */
    public boolean isShowTorchButton() {
        return showTorchButton;
    }

    /**
     * @param showTorchButton true to show a torch button when the camera has a torch
     */
    public void setShowTorchButton(boolean showTorchButton) {
        this.showTorchButton = showTorchButton;
    }

    /**
     * @return true to open manual cropping after an edge detection scan
     */
    public boolean isAllowManualCroppingEdgeDetection() {
        return allowManualCroppingEdgeDetection;
    }

    /**
     * @param allowManualCroppingEdgeDetection true to open manual cropping after an edge detection scan
     */
    public void setAllowManualCroppingEdgeDetection(boolean allowManualCroppingEdgeDetection) {
        this.allowManualCroppingEdgeDetection = allowManualCroppingEdgeDetection;
    }

    /**
     * @return true to open manual cropping after a document recognition scan
     */
    public boolean isAllowManualCroppingDocumentRecognition() {
        return allowManualCroppingDocumentRecognition;
    }

    /**
     * @param allowManualCroppingDocumentRecognition true to open manual cropping after a document recognition scan
     */
    public void setAllowManualCroppingDocumentRecognition(boolean allowManualCroppingDocumentRecognition) {
        this.allowManualCroppingDocumentRecognition = allowManualCroppingDocumentRecognition;
    }

    /**
     * @return true to draw the detected outline and show hints while scanning
     */
    public boolean isShowScanningFeedback() {
        return showScanningFeedback;
    }

    /**
     * @param showScanningFeedback true to draw the detected outline and show hints while scanning
     */
    public void setShowScanningFeedback(boolean showScanningFeedback) {
        this.showScanningFeedback = showScanningFeedback;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One byte per flag, 1 for true and 0 for false. The order must match the Parcel
        // constructor.
        dest.writeByte((byte) (showScanCompleteVisualFeedback ? 1 : 0));
        dest.writeByte((byte) (playScanCompleteVisualAudioFeedback ? 1 : 0));
        dest.writeByte((byte) (showCancelButton ? 1 : 0));
        dest.writeByte((byte) (showTorchButton ? 1 : 0));
        dest.writeByte((byte) (allowManualCroppingEdgeDetection ? 1 : 0));
        dest.writeByte((byte) (allowManualCroppingDocumentRecognition ? 1 : 0));
        dest.writeByte((byte) (showScanningFeedback ? 1 : 0));
    }
}
