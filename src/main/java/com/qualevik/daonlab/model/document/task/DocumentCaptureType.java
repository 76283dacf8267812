/*
 * Lists the document shapes a capture can target, each with a name that fromString matches
 * ignoring case and a fixed aspect ratio.
 */
package com.qualevik.daonlab.model.document.task;

public enum DocumentCaptureType {
    ID_CARD("ID_CARD", 1.5858f),
    PASSPORT("PASSPORT", 1.4205f),
    /**
     * A4_PORTRAIT's 0.7071 is the reciprocal of A4_LANDSCAPE's 1.4143, since 1 / 1.4143 ≈ 0.7071.
     */
    A4_PORTRAIT("A4_PORTRAIT", 0.7071f),
    A4_LANDSCAPE("A4_LANDSCAPE", 1.4143f);

    private String name;
    private float aspectRatio;

    DocumentCaptureType(String name, float aspectRatio) {
        this.name = name;
        this.aspectRatio = aspectRatio;
    }

    public String getName() {
        return name;
    }

    public static DocumentCaptureType fromString(String text) {
        if (text != null) {
            for (DocumentCaptureType captureType : DocumentCaptureType.values()) {
                if (text.equalsIgnoreCase(captureType.getName())) {
                    return captureType;
                }
            }
        }
        // Null or unmatched text returns null.
        return null;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }
}
