/*
 * Separates picture from video recording; fromString maps text to a constant ignoring case, so
 * "video" yields VIDEO.
 */
package com.qualevik.daonlab.model.document;

public enum RecordingType {
    PICTURE("PICTURE"),
    VIDEO("VIDEO");

    private String type;

    RecordingType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static RecordingType fromString(String text) {
        if (text != null) {
            for (RecordingType recordingType : RecordingType.values()) {
                if (text.equalsIgnoreCase(recordingType.getType())) {
                    return recordingType;
                }
            }
        }
        // Reached for null input or any text other than the two names, so callers can get null
        // back.
        return null;
    }
}
