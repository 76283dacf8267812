/*
 * Names the flashing sequence styles a task may use; each constant carries its own name as a
 * string for lookup.
 */
package com.qualevik.daonlab.model.flashing_video_task.enums;

public enum SequenceType {
    RAND_FORCED_TRANS("RAND_FORCED_TRANS"),
    RAND_FORCED_TRANS_EXTRA_WHITE("RAND_FORCED_TRANS_EXTRA_WHITE"),
    RAND_BLACK_WHITE("RAND_BLACK_WHITE"),
    BLACK_WHITE("BLACK_WHITE");

    private String name;

    SequenceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Lookup ignores case, so "black_white" returns BLACK_WHITE, while a null or unknown name
     * returns null and callers must handle that.
     */
    public static SequenceType fromString(String name) {
        if(name != null) {
            for (SequenceType type : values()) {
                if (name.equalsIgnoreCase(type.getName())) {
                    return type;
                }
            }
        }
        return null;
    }
}
