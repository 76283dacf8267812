/*
 * Maps ProjectSubject links to the "project_subject" table, which pairs project ids with subject
 * ids. Unlike the project and session tables, its id is an autoincrement integer. Reading turns
 * that integer into a string, and writing can omit it so SQLite picks the key.
 */
package com.qualevik.daonlab.model.project_subject;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class ProjectSubjectTableDefinition implements TableDefinitionInterface {

    public static final String PROJECT_SUBJECT_TABLE = "project_subject";
    public static final String PROJECT_ID = "project_id";
    public static final String SUBJECT_ID = "subject_id";

    /**
     * Four placeholders take the table name and three columns in order. AUTOINCREMENT makes SQLite
     * hand out ever-increasing ids that are not reused after rows are deleted.
     */
    public static final String PROJECT_SUBJECT_TABLE_CREATING_SCRIPT =
            String.format("create table %s (%s integer primary key autoincrement," +
                    "%s text,%s text);",
                    PROJECT_SUBJECT_TABLE, "id", PROJECT_ID, SUBJECT_ID);

    @Override
    public String[] getColumnsName() {
        // Same three names in the same order as the create script.
        return new String[]{"id", PROJECT_ID, SUBJECT_ID};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        ProjectSubject projectSubject = new ProjectSubject();

        // Every name must be in the cursor's projection, because getColumnIndex returns -1 for a
        // missing column.
        int idColumnIndex = cursor.getColumnIndex("id");
        int projectColumnIndex = cursor.getColumnIndex(PROJECT_ID);
        int subjectColumnIndex = cursor.getColumnIndex(SUBJECT_ID);

        // getString on the integer key returns its decimal text, so a row with id 7 gives "7".
        projectSubject.id = cursor.getString(idColumnIndex);
        projectSubject.project_id = cursor.getString(projectColumnIndex);
        projectSubject.subject_id = cursor.getString(subjectColumnIndex);

        return projectSubject;
    }

    /**
     * An id written as a non-numeric string is rejected by the integer primary key column; an
     * empty id is left out, so the column autoincrements.
     */
    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntity) {
        // Callers must pass a ProjectSubject, or this cast throws ClassCastException.
        ProjectSubject projectSubject = (ProjectSubject) modelEntity;
        ContentValues values = new ContentValues();

        if (!"".equals(projectSubject.id)) {
            values.put("id", projectSubject.id);
        }
        values.put(PROJECT_ID, projectSubject.project_id);
        values.put(SUBJECT_ID, projectSubject.subject_id);

        return values;
    }

    @Override
    public String getColumnId() {
        // Names the autoincrement integer key from the create script.
        return "id";
    }

    @Override
    public String getTableName() {
        return PROJECT_SUBJECT_TABLE;
    }
}
