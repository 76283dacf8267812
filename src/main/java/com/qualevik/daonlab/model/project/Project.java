/*
 * Holds one project's settings as public mutable fields. A new instance starts with empty strings
 * for text, "SD" as its type, wifiOnly off, and null task and subject lists.
 * ProjectTableDefinition reads and writes only the scalar fields; the two lists stay null unless a
 * caller fills them.
 */
package com.qualevik.daonlab.model.project;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.subject.Subject;

import java.util.List;

public class Project implements ModelEntityInterface {
    public String id = "";
    public String description = "";
    public String emailBodyText = "";
    public String emailSubjectText = "";
    public String projectName = "";
    /**
     * Only a new instance holds "SD"; parseEntity and the copy constructor overwrite it with the
     * source's value.
     */
    public String projectType = "SD";
    public boolean wifiOnly = false;
    public String tcText = "";
    public String saveOn = "";
    /**
     * Neither the copy constructor nor ProjectTableDefinition sets this or subjects, so both are
     * null unless assigned elsewhere.
     */
    public List<ProjectTask> projectTasks = null;
    public List<Subject> subjects = null;

    @Override
    public String toString() {
        // subjects is not printed; projectTasks prints as "null" while unset.
        return "Project{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", emailBodyText='" + emailBodyText + '\'' +
                ", emailSubjectText='" + emailSubjectText + '\'' +
                ", projectType='" + projectType + '\'' +
                ", wifiOnly='" + wifiOnly + '\'' +
                ", projectName='" + projectName + '\'' +
                ", tcText='" + tcText + '\'' +
                ", saveOn='" + saveOn + '\'' +
                ", projectTasks=" + projectTasks +
                '}';
    }

    @Override
    public String getStringId() {
        return id;
    }

    public Project() {
    }

    /**
     * Copies every scalar field one by one; projectTasks and subjects stay null in the copy rather
     * than pointing at the source's lists.
     */
    public Project(Project project) {
        this.id = project.id;
        this.description = project.description;
        this.emailSubjectText = project.emailSubjectText;
        this.emailBodyText = project.emailBodyText;
        this.projectName = project.projectName;
        this.projectType = project.projectType;
        this.wifiOnly = project.wifiOnly;
        this.tcText = project.tcText;
        this.saveOn = project.saveOn;
    }
}
