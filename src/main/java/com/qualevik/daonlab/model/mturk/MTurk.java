/*
 * Holds a worker id, subject code and subject status together with the linked Subject and Project
 * entities.
 */
package com.qualevik.daonlab.model.mturk;

import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.subject.Subject;

public class MTurk {
    public String workerId;
    public String subjectCode;
    public String subjectStatus;

    // Associated subject entity
    public Subject subject;
    // Associated project entity
    public Project project;

    public String id;
}
