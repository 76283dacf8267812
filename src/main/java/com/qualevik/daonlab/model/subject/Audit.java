/*
 * Records one audited event, turning the action and level enums into strings and stamping the
 * creation time when the object is built.
 */
package com.qualevik.daonlab.model.subject;

import com.qualevik.daonlab.model.subject.enums.AuditAction;
import com.qualevik.daonlab.model.subject.enums.AuditLevel;
import com.qualevik.daonlab.tools.DateUtils;

public class Audit {

    public String id = "";

    public String auditAction = "";

    public String auditLevel = "";

    public String details = "";

    public Subject subject = null;

    public String timestamp = null;


    /**
     * Throws NullPointerException if either enum is null; id is not set here and keeps its field
     * default.
     */
    public Audit(AuditAction auditAction, AuditLevel auditLevel, String details, Subject subject) {
        this.auditAction = auditAction.getAction();
        this.auditLevel = auditLevel.getLevel();
        this.details = details;
        this.subject = subject;
        this.timestamp = DateUtils.getTimeStamp();

    }
}
