/*
 * Lists flash settings, each holding its own name as a string that fromString matches without
 * regard to case.
 */
package com.qualevik.daonlab.model.document;

public enum FlashType {
    ON("ON"),
    OFF("OFF"),
    OPTIONAL("OPTIONAL");

    private String type;

    FlashType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static FlashType fromString(String text) {
        if (text != null) {
            for (FlashType flashType : FlashType.values()) {
                if (text.equalsIgnoreCase(flashType.getType())) {
                    return flashType;
                }
            }
        }
        // Null text, or unmatched text such as "auto", falls through the loop to this null result.
        return null;
    }
}
