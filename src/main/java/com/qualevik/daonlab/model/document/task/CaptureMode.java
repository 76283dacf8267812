/*
 * Names the two capture orientations, and fromString compares text against each name ignoring
 * case.
 */
package com.qualevik.daonlab.model.document.task;

public enum CaptureMode {
    PORTRAIT("PORTRAIT"),
    LANDSCAPE("LANDSCAPE");

    private String name;

    CaptureMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static CaptureMode fromString(String text) {
        if (text != null) {
            for (CaptureMode mode : CaptureMode.values()) {
                if (text.equalsIgnoreCase(mode.getName())) {
                    return mode;
                }
            }
        }
        // Null text, or text such as "square" that matches neither mode, returns null for the
        // caller to handle.
        return null;
    }
}
