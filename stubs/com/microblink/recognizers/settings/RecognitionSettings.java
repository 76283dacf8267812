/* Stand-in for the scanning SDK's scan settings (the SDK is not served). */
package com.microblink.recognizers.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which recognizers a scan runs and how long it may take.
 */
public class RecognitionSettings implements Parcelable {

    /**
     * When the quality of each frame is estimated before recognition.
     */
    public enum FrameQualityEstimationMode {
        ALWAYS_ON
    }

    private RecognizerSettings[] recognizerSettingsArray;
    private int numMsBeforeTimeout;
    private int recognitionMode;
    private FrameQualityEstimationMode frameQualityEstimationMode;

    public RecognitionSettings() {
    }

    public RecognizerSettings[] getRecognizerSettingsArray() {
        return recognizerSettingsArray;
    }

    public void setRecognizerSettingsArray(RecognizerSettings[] recognizerSettingsArray) {
        this.recognizerSettingsArray = recognizerSettingsArray;
    }

    /**
     * @param numMsBeforeTimeout milliseconds after which a scan ends with what it has
     */
    public void setNumMsBeforeTimeout(int numMsBeforeTimeout) {
        this.numMsBeforeTimeout = numMsBeforeTimeout;
    }

    /**
     * @return 0 for normal recognition, another value for a debug mode
     */
    public int getRecognitionMode() {
        return recognitionMode;
    }

    public void setFrameQualityEstimationMode(FrameQualityEstimationMode mode) {
        frameQualityEstimationMode = mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(recognizerSettingsArray, flags);
        dest.writeInt(numMsBeforeTimeout);
        dest.writeInt(recognitionMode);
        dest.writeInt(frameQualityEstimationMode == null ? -1 : frameQualityEstimationMode.ordinal());
    }

    public static final Creator<RecognitionSettings> CREATOR = new Creator<RecognitionSettings>() {
        @Override
        public RecognitionSettings createFromParcel(Parcel in) {
            RecognitionSettings settings = new RecognitionSettings();
            Parcelable[] read = in.readParcelableArray(RecognitionSettings.class.getClassLoader());
            if (read != null) {
                settings.recognizerSettingsArray = new RecognizerSettings[read.length];
                System.arraycopy(read, 0, settings.recognizerSettingsArray, 0, read.length);
            }
            settings.numMsBeforeTimeout = in.readInt();
            settings.recognitionMode = in.readInt();
            int mode = in.readInt();
            settings.frameQualityEstimationMode = mode == -1 ? null : FrameQualityEstimationMode.values()[mode];
            return settings;
        }

        @Override
        public RecognitionSettings[] newArray(int size) {
            return new RecognitionSettings[size];
        }
    };
}
