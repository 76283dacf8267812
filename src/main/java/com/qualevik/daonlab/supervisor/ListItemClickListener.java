/*
 * Click callback shared by the project and subject list adapters, with one method for each item
 * kind.
 */
package com.qualevik.daonlab.supervisor;

import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.subject.Subject;

public interface ListItemClickListener {
    void onListProjectItemClick(Project project);
    void onListSubjectItemClick(Subject subject);
}
