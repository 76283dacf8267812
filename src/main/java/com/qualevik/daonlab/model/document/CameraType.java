/*
 * Lists camera choices, each keeping its own name as a string for fromString to match ignoring
 * case, so "front" yields FRONT.
 */
package com.qualevik.daonlab.model.document;

public enum CameraType {
    FRONT("FRONT"),
    BACK("BACK"),
    EITHER("EITHER");

    private String type;

    CameraType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static CameraType fromString(String text) {
        if (text != null) {
            for (CameraType cameraType : CameraType.values()) {
                if (text.equalsIgnoreCase(cameraType.getType())) {
                    return cameraType;
                }
            }
        }
        // Null input, or text such as "side" that matches no constant, ends here, so callers can
        // get null back.
        return null;
    }
}
