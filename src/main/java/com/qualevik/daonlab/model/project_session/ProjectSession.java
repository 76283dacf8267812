/*
 * Holds one session of a project task for one subject. calculatedDate is filled from storage or by
 * callers, and date is the date recorded when the session is passed. Either setSessionPassed
 * overload marks the session done: one formats a server timestamp with a caller-supplied pattern,
 * and the other copies calculatedDate. ProjectSessionTableDefinition stores each field, keeping
 * only the frequency's id.
 */
package com.qualevik.daonlab.model.project_session;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.project_task.TaskFrequency;

import java.text.SimpleDateFormat;

public class ProjectSession implements ModelEntityInterface {
    public String id = "";
    public String projectTaskId = "";
    public String subjectId = "";
    public String date = "";
    public String calculatedDate = "";
    /**
     * Non-null on a new instance, so ProjectSessionTableDefinition can write frequency.id straight
     * into it.
     */
    public TaskFrequency frequency = new TaskFrequency();
    public String device = "";
    public String deviceOS = "";
    public String metadata = "";
    public boolean isPassed = false;

    public ProjectSession() {
    }

    @Override
    public String getStringId() {
        return this.id;
    }

    @Override
    public String toString() {
        return "ProjectSession{" +
                "id='" + id + '\'' +
                ", projectTaskId='" + projectTaskId + '\'' +
                ", subjectId='" + subjectId + '\'' +
                ", date='" + date + '\'' +
                ", calculatedDate='" + calculatedDate + '\'' +
                ", frequency='" + frequency + '\'' +
                ", device='" + device + '\'' +
                ", deviceOS='" + deviceOS + '\'' +
                ", metadata='" + metadata + '\'' +
                ", isPassed=" + isPassed +
                '}';
    }

    /**
     * The long is treated as epoch milliseconds and rendered in the device's default time zone and
     * locale; with pattern "yyyy-MM-dd" the result is a plain day string. A malformed pattern
     * throws in the SimpleDateFormat constructor, before date or isPassed change.
     */
    public void setSessionPassed(long serverTimestamp, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        this.date = simpleDateFormat.format(serverTimestamp);
        this.isPassed = true;
    }

    /**
     * If calculatedDate was never set, date becomes the empty string while the session is still
     * marked passed.
     */
    public void setSessionPassed() {
        this.date = calculatedDate;
        this.isPassed = true;
    }
}
