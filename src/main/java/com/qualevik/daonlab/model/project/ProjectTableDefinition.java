/*
 * Maps Project objects to the "project" SQLite table and back, using one set of column-name
 * constants for the create and drop scripts, the column list, the cursor reader and the
 * ContentValues writer. Keeping one constant per column keeps all four in step. The text column
 * "id" is the primary key. wifi_only is stored as an integer and read back as true only when it
 * equals 1.
 */
package com.qualevik.daonlab.model.project;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class ProjectTableDefinition implements TableDefinitionInterface {

    public static final String PROJECT_TABLE = "project";
    public static final String EMAIL_BODY_TEXT = "email_body_text";
    public static final String EMAIL_SUBJECT_TEXT = "email_subject_text";
    public static final String DESCRIPTION = "description";
    public static final String PROJECT_NAME = "project_name";
    public static final String PROJECT_TYPE = "project_type";
    public static final String TC_TEXT = "tc_text";
    public static final String SAVE_ON = "save_on";
    public static final String WIFI_ONLY = "wifi_only";
    public static final String PROJECT_TABLE_DELETE_SCRIPT = "DROP TABLE " + PROJECT_TABLE;

    /**
     * Placeholders are filled strictly in order: table name, "id", seven text columns, then
     * WIFI_ONLY as the only integer column. A new column needs a %s and an argument at the same
     * position, and a matching entry in getColumnsName, parseEntity and getContentValues.
     */
    public static final String PROJECT_TABLE_CREATING_SCRIPT =
            String.format("create table %s (%s text primary key, " +
                            "%s text, %s text, %s text, %s text, %s text, %s text, %s text, %s integer);",
                    PROJECT_TABLE, "id", EMAIL_BODY_TEXT, EMAIL_SUBJECT_TEXT, DESCRIPTION, PROJECT_NAME, PROJECT_TYPE,
                    SAVE_ON, TC_TEXT, WIFI_ONLY);

    @Override
    public String[] getColumnsName() {
        // Same names and order as the create script, so a query using this projection returns
        // every column parseEntity reads.
        return new String[]{"id", EMAIL_BODY_TEXT, EMAIL_SUBJECT_TEXT, DESCRIPTION, PROJECT_NAME, PROJECT_TYPE, SAVE_ON, TC_TEXT, WIFI_ONLY};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        Project project = new Project();

        // Reads only the cursor's current row and never moves the cursor, so the caller must
        // position it first. Each name must be in the query's projection, because getColumnIndex
        // gives -1 for a column that is absent.
        int idColumnIndex = cursor.getColumnIndex("id");
        int projectNameColumnIndex = cursor.getColumnIndex(PROJECT_NAME);

        // A NULL column comes back as null here, replacing the empty-string default of the new
        // Project.
        project.id = cursor.getString(idColumnIndex);
        project.projectName = cursor.getString(projectNameColumnIndex);

        int projectTypeColumnIndex = cursor.getColumnIndex(PROJECT_TYPE);
        project.projectType = cursor.getString(projectTypeColumnIndex);

        int emailBodyColumnIndex = cursor.getColumnIndex(EMAIL_BODY_TEXT);
        project.emailBodyText = cursor.getString(emailBodyColumnIndex);

        int emailSubjectColumnIndex = cursor.getColumnIndex(EMAIL_SUBJECT_TEXT);
        project.emailSubjectText = cursor.getString(emailSubjectColumnIndex);

        int projectDescColumnIndex = cursor.getColumnIndex(DESCRIPTION);
        project.description = cursor.getString(projectDescColumnIndex);

        int wifiColumnIndex = cursor.getColumnIndex(WIFI_ONLY);
        // Any stored value other than 1 gives false.
        project.wifiOnly = cursor.getInt(wifiColumnIndex) == 1; //0-to false and 1-to true

        int saveOnColumnIndex = cursor.getColumnIndex(SAVE_ON);
        project.saveOn = cursor.getString(saveOnColumnIndex);

        int tcTextColumnIndex = cursor.getColumnIndex(TC_TEXT);
        project.tcText = cursor.getString(tcTextColumnIndex);

        return project;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface entity) {
        // Callers must pass a Project; any other entity type fails this cast with
        // ClassCastException.
        Project project = (Project) entity;
        ContentValues values = new ContentValues();

        values.put("id", project.id);
        values.put(EMAIL_BODY_TEXT, project.emailBodyText);
        values.put(EMAIL_SUBJECT_TEXT, project.emailSubjectText);
        values.put(DESCRIPTION, project.description);
        values.put(PROJECT_NAME, project.projectName);
        values.put(PROJECT_TYPE, project.projectType);
        // The Boolean is bound as integer 1 or 0 on insert, which matches the "== 1" check in
        // parseEntity; for example, true is stored as 1 and read back as true.
        values.put(WIFI_ONLY, project.wifiOnly);
        values.put(SAVE_ON, project.saveOn);
        values.put(TC_TEXT, project.tcText);

        return values;
    }

    @Override
    public String getColumnId() {
        // Names the same primary-key column the create script declares first.
        return "id";
    }

    @Override
    public String getTableName() {
        return PROJECT_TABLE;
    }


}
