/* Stand-in for the scanning SDK's metadata settings (the SDK is not served). */
package com.microblink.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which kinds of metadata a RecognizerView hands to its MetadataListener.
 */
public class MetadataSettings {

    private boolean debugMetadataAllowed;
    private boolean detectionMetadataAllowed;
    private boolean ocrMetadataAllowed;
    private boolean partialResultMetadataAllowed;
    private boolean glareMetadataAllowed;
    private ImageMetadataSettings imageMetadataSettings;

    public void setDebugMetadataAllowed(boolean allowed) {
        debugMetadataAllowed = allowed;
    }

    public void setDetectionMetadataAllowed(boolean allowed) {
        detectionMetadataAllowed = allowed;
    }

    public void setOcrMetadataAllowed(boolean allowed) {
        ocrMetadataAllowed = allowed;
    }

    public void setPartialResultMetadataAllowed(boolean allowed) {
        partialResultMetadataAllowed = allowed;
    }

    public void setGlareMetadataAllowed(boolean allowed) {
        glareMetadataAllowed = allowed;
    }

    public void setImageMetadataSettings(ImageMetadataSettings settings) {
        imageMetadataSettings = settings;
    }

    /**
     * Which images are handed out as ImageMetadata.
     */
    public static class ImageMetadataSettings implements Parcelable {

        private boolean currentVideoFrameEnabled;
        private boolean dewarpedImageEnabled;
        private boolean successfulScanFrameEnabled;
        private DebugImageMetadataSettings debugImageMetadataSettings = new DebugImageMetadataSettings();

        public ImageMetadataSettings() {
        }

        public void setCurrentVideoFrameEnabled(boolean enabled) {
            currentVideoFrameEnabled = enabled;
        }

        public void setDewarpedImageEnabled(boolean enabled) {
            dewarpedImageEnabled = enabled;
        }

        public void setSuccessfulScanFrameEnabled(boolean enabled) {
            successfulScanFrameEnabled = enabled;
        }

        public void setDebugImageMetadataSettings(DebugImageMetadataSettings settings) {
            debugImageMetadataSettings = settings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeBooleanArray(new boolean[]{currentVideoFrameEnabled, dewarpedImageEnabled,
                    successfulScanFrameEnabled, debugImageMetadataSettings.all});
        }

        public static final Creator<ImageMetadataSettings> CREATOR = new Creator<ImageMetadataSettings>() {
            @Override
            public ImageMetadataSettings createFromParcel(Parcel in) {
                boolean[] flags = in.createBooleanArray();
                ImageMetadataSettings settings = new ImageMetadataSettings();
                settings.currentVideoFrameEnabled = flags[0];
                settings.dewarpedImageEnabled = flags[1];
                settings.successfulScanFrameEnabled = flags[2];
                settings.debugImageMetadataSettings.all = flags[3];
                return settings;
            }

            @Override
            public ImageMetadataSettings[] newArray(int size) {
                return new ImageMetadataSettings[size];
            }
        };

        /**
         * Which intermediate (debug) images are handed out.
         */
        public static class DebugImageMetadataSettings {

            private boolean all;

            public void setAll(boolean enabled) {
                all = enabled;
            }
        }
    }
}
