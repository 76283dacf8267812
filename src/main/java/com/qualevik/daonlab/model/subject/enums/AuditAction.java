/*
 * Lists the audit action codes, from QR and ENROLL through terms, welcome, permission and
 * notification prompts, logout and personal-detail changes to EMAIL. Each constant stores a string
 * identical to its own name, which getAction returns.
 */
package com.qualevik.daonlab.model.subject.enums;

public enum AuditAction {
    QR("QR"),
    ENROLL("ENROLL"),
    TERMS_AND_COND("TERMS_AND_COND"),
    WELCOME("WELCOME"),
    PHONE_MIC_PERM("PHONE_MIC_PERM"),
    PHONE_MIC_PERM_ENABLE("PHONE_MIC_PERM_ENABLE"),
    PHONE_NOTIF("PHONE_NOTIF"),
    PHONE_NOTIF_ENABLE("PHONE_NOTIF_ENABLE"),
    PHONE_LOGOUT("PHONE_LOGOUT"),
    START_PERSONAL_DETAILS("START_PERSONAL_DETAILS"),
    CHANGING_PERSONAL_AGE("CHANGING_PERSONAL_AGE"),
    CHANGING_PERSONAL_SKIN_TONE("CHANGING_PERSONAL_SKIN_TONE"),
    CHANGING_PERSONAL_GENDER("CHANGING_PERSONAL_GENDER"),
    CHANGING_PERSONAL_FACE_HAIR("CHANGING_PERSONAL_FACE_HAIR"),
    CHANGING_PERSONAL_GLASSES("CHANGING_PERSONAL_GLASSES"),
    CHANGING_PERSONAL_ACCENT("CHANGING_PERSONAL_ACCENT"),
    CHANGING_PERSONAL_DETAILS("CHANGING_PERSONAL_DETAILS"),
    EMAIL("EMAIL");

    private String action;

    private AuditAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
