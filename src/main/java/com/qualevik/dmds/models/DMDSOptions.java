package com.qualevik.dmds.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What one scan looks for and how long it may take.
 */
public class DMDSOptions implements Parcelable {

    /** Seconds a scan may take before it times out or falls back to edge detection. */
    private static final int SCANNING_DURATION = 30;
    /** Seconds the edge detection that a fallback starts may take. */
    private static final int FALLBACK_TO_EDGE_DETECTION_DURATION = 15;

    private String licenseKey;
    private List<DocTypeEnum> documentTypes = new ArrayList<>();
    private boolean lockScanningAspect = false;
    private boolean fallbackToEdgeDetection = false;
    private boolean faceDetection = false;
    private float faceQualityScoreThreshold = 0f;
    private DMDSDefaultUiOptions uiOptions = new DMDSDefaultUiOptions();

    public DMDSOptions() {
    }

    protected DMDSOptions(Parcel in) {
        licenseKey = in.readString();
        for (String type : in.createStringArrayList()) {
            documentTypes.add(DocTypeEnum.valueOf(type));
        }
        lockScanningAspect = in.readByte() != 0;
        fallbackToEdgeDetection = in.readByte() != 0;
        faceDetection = in.readByte() != 0;
        faceQualityScoreThreshold = in.readFloat();
        uiOptions = in.readParcelable(DMDSDefaultUiOptions.class.getClassLoader());
    }

    public static final Creator<DMDSOptions> CREATOR = new Creator<DMDSOptions>() {
        @Override
        public DMDSOptions createFromParcel(Parcel in) {
            return new DMDSOptions(in);
        }

        @Override
        public DMDSOptions[] newArray(int size) {
            return new DMDSOptions[size];
        }
    };

    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * @param licenseKey licence key of the scanning library
     */
    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    /**
     * @return the document types to look for; the list itself, so changes to it change the options
     */
    public List<DocTypeEnum> getDocumentTypes() {
        return documentTypes;
    }

    /**
     * @param documentTypes document types to look for; kept as given, so it must be modifiable
     */
    public void setDocumentTypes(List<DocTypeEnum> documentTypes) {
        this.documentTypes = documentTypes;
    }

    public boolean isLockScanningAspect() {
        return lockScanningAspect;
    }

    /**
     * @param lockScanningAspect true to keep the scanning frame's aspect when the device turns
     */
    public void setLockScanningAspect(boolean lockScanningAspect) {
        this.lockScanningAspect = lockScanningAspect;
    }

    public boolean isFallbackToEdgeDetection() {
        return fallbackToEdgeDetection;
    }

    /**
     * @param fallbackToEdgeDetection true to switch to edge detection when no document is
     *                                recognised in time
     */
    public void setFallbackToEdgeDetection(boolean fallbackToEdgeDetection) {
        this.fallbackToEdgeDetection = fallbackToEdgeDetection;
    }

    public boolean isFaceDetection() {
        return faceDetection;
    }

    /**
     * @param faceDetection true to find the face on the front side of the document
     */
    public void setFaceDetection(boolean faceDetection) {
        this.faceDetection = faceDetection;
    }

    public float getFaceQualityScoreThreshold() {
        return faceQualityScoreThreshold;
    }

    /**
     * @param faceQualityScoreThreshold lowest face quality score accepted
     */
    public void setFaceQualityScoreThreshold(float faceQualityScoreThreshold) {
        this.faceQualityScoreThreshold = faceQualityScoreThreshold;
    }

    public DMDSDefaultUiOptions getUiOptions() {
        return uiOptions;
    }

    /**
     * @param uiOptions switches for the default overlay
     */
    public void setUiOptions(DMDSDefaultUiOptions uiOptions) {
        this.uiOptions = uiOptions;
    }

    /**
     * @return seconds a scan may take
     */
    public int getScanningDuration() {
        return SCANNING_DURATION;
    }

    /**
     * @return seconds the edge detection started by a fallback may take
     */
    public int getFallbackToEdgeDetectionDuration() {
        return FALLBACK_TO_EDGE_DETECTION_DURATION;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(licenseKey);
        ArrayList<String> types = new ArrayList<>();
        for (DocTypeEnum type : documentTypes) {
            types.add(type.name());
        }
        dest.writeStringList(types);
        dest.writeByte((byte) (lockScanningAspect ? 1 : 0));
        dest.writeByte((byte) (fallbackToEdgeDetection ? 1 : 0));
        dest.writeByte((byte) (faceDetection ? 1 : 0));
        dest.writeFloat(faceQualityScoreThreshold);
        dest.writeParcelable(uiOptions, flags);
    }
}
