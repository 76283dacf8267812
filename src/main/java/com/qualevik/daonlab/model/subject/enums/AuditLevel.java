/*
 * Two audit levels, INFO and ERROR, each storing a string equal to its name.
 */
package com.qualevik.daonlab.model.subject.enums;

public enum AuditLevel {
    INFO("INFO"), ERROR("ERROR");

    private String level;

    private AuditLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }
}
