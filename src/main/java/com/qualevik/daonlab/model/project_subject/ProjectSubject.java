/*
 * Links one project id to one subject id as a plain holder; an empty id leaves the key for the
 * database to assign when ProjectSubjectTableDefinition writes it.
 */
package com.qualevik.daonlab.model.project_subject;

import com.qualevik.daonlab.model.ModelEntityInterface;

public class ProjectSubject implements ModelEntityInterface {
    public String id = "";
    public String project_id = "";
    public String subject_id = "";

    @Override
    public String toString() {
        return "ProjectSubject{" +
                "id='" + id + '\'' +
                ", project_id='" + project_id + '\'' +
                ", subject_id='" + subject_id + '\'' +
                '}';
    }

    @Override
    public String getStringId() {
        return id;
    }

    public ProjectSubject() {
    }
}
