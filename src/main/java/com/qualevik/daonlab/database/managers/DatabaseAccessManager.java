/*
 * Offers query and delete helpers over project sessions, project tasks and task frequencies, each
 * taking a DBDriver from the caller and passing it a table definition plus a parameterized where
 * clause. Apart from the static instance field the manager holds no state, so every method depends
 * only on its arguments. The two session lookups return null when no driver is given instead of
 * querying.
 */
package com.qualevik.daonlab.database.managers;

import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.model.project_task.ProjectTaskTableDefinition;
import com.qualevik.daonlab.model.project_task.TaskFrequency;
import com.qualevik.daonlab.model.project_task.TaskFrequencyTableDefinition;

import java.util.List;

public class DatabaseAccessManager {

    private static DatabaseAccessManager instance;

    /**
     * Returns the stored instance when one is set, otherwise a newly built manager; since the
     * methods keep no state, any instance gives the same results.
     */
    public static DatabaseAccessManager getInstance() {

        if(instance == null) {
            return new DatabaseAccessManager();
        } else {
            return instance;
        }
    }

    private DatabaseAccessManager() {}

    /**
     * The square brackets quote the column names for SQLite. With project_task_id "t1" the clause
     * becomes [project_task_id]=? AND [is_passed]=? with arguments "t1" and "1". The text "1"
     * still matches the integer column because SQLite converts it to the number 1 when comparing
     * against a column with integer affinity.
     */
    public List<ProjectSession> getPassedProjectSessionsByProjectTaskId(DBDriver driver, String project_task_id) {

        if(driver == null) return null;

        String whereClause = String.format("[%s]=? AND [%s]=?", "project_task_id", "is_passed");
        String[] whereArgs = {project_task_id, "1"};

        // The double cast through the raw List is unchecked, so the element type is only checked
        // when an element is read as a ProjectSession.
        return (List<ProjectSession>) (List) driver.getModelEntitiesList(new ProjectSessionTableDefinition(), whereClause, whereArgs, null, null, null);
    }

    public List<ProjectSession> getPassedProjectSessions(DBDriver driver) {

        if (driver == null) return null;
        String whereClause = String.format("[%s]=?", "is_passed");
        String[] whereArgs = {"1"};

        return (List<ProjectSession>) (List) driver.getModelEntitiesList(new ProjectSessionTableDefinition(), whereClause, whereArgs, null, null, null);
    }

    /**
     * There is no null check on driver here, so the caller must supply one.
     */
    public long removeProjectSessionsByProjectTaskId(DBDriver driver, String project_task_id) {

        String whereClause = String.format("[%s]=?", "project_task_id");
        String[] whereArgs = {project_task_id};

        return driver.deleteModelEntity(new ProjectSessionTableDefinition(), whereClause, whereArgs);
    }

    public long removeProjectTasksByProjectId(DBDriver driver, String project_id) {

        String whereClause = String.format("[%s]=?", "project_id");
        String[] whereArgs = {project_id};

        return driver.deleteModelEntity(new ProjectTaskTableDefinition(), whereClause, whereArgs);
    }

    /**
     * A null list leaves the table unchanged. Any other list first clears the whole table and then
     * inserts the given rows, so an empty list leaves the table empty.
     */
    public void saveTaskFrequency(DBDriver dbDriver, List<TaskFrequency> list_task_frequency) {
        if (list_task_frequency != null) {

            dbDriver.deleteAllDataFromTable(new TaskFrequencyTableDefinition());
            dbDriver.insertModelEntityList(new TaskFrequencyTableDefinition(), (List) list_task_frequency);
        }
    }
}
