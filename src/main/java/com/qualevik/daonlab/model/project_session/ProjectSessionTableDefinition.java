/*
 * Maps ProjectSession objects to the "project_session" table: a create script, the column list, a
 * cursor reader and a ContentValues writer, all built from the same name constants. The text "id"
 * is the primary key. The frequency object is reduced to its id when written and rebuilt from that
 * id alone when read. is_passed holds 1 or 0 and reads as true only when it equals 1.
 */
package com.qualevik.daonlab.model.project_session;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class ProjectSessionTableDefinition implements TableDefinitionInterface {

    public static final String PROJECT_SESSION_TABLE = "project_session";

    public static final String PROJECT_TASK_ID = "project_task_id";
    public static final String SUBJECT_ID = "subject_id";
    public static final String FREQUENCY = "frequency";
    public static final String DATE = "date";
    public static final String CALCULATED_DATE = "calculated_date";
    public static final String DEVICE = "device";
    public static final String DEVICE_OS = "device_os";
    public static final String METADATA = "metadata";
    public static final String IS_PASSED = "is_passed";


    /**
     * A "timestamp" declared type gives the column NUMERIC affinity in SQLite, so the date strings
     * from getContentValues stay text unless they parse as numbers.
     */
    public static final String PROJECT_SESSION_TABLE_SCRIPT =
            "create table " + PROJECT_SESSION_TABLE + " (" +
                    "id" + " text primary key," +
                    PROJECT_TASK_ID + " text," +
                    SUBJECT_ID + " text," +
                    DATE + " timestamp," +
                    CALCULATED_DATE + " timestamp," +
                    FREQUENCY + " text," +
                    DEVICE + " text," +
                    DEVICE_OS + " text," +
                    METADATA + " text," +
                    IS_PASSED + " integer);";


    @Override
    public String[] getColumnsName() {
        // Same ten names in the same order as the create script.
        return new String[]{
                "id",
                PROJECT_TASK_ID,
                SUBJECT_ID,
                DATE,
                CALCULATED_DATE,
                FREQUENCY,
                DEVICE,
                DEVICE_OS,
                METADATA,
                IS_PASSED};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        // A new ProjectSession already has a TaskFrequency, which is what makes writing
        // frequency.id below possible without a null check.
        ProjectSession projectSession = new ProjectSession();

        // Each index is looked up by name, so the query may project columns in any order, but
        // every one of them must be present.
        int idColumnIndex = cursor.getColumnIndex(("id"));
        int projectTaskIdColumnIndex = cursor.getColumnIndex((PROJECT_TASK_ID));
        int subjectIdColumnIndex = cursor.getColumnIndex((SUBJECT_ID));
        int dateColumnIndex = cursor.getColumnIndex((DATE));
        int calculatedDateColumnIndex = cursor.getColumnIndex((CALCULATED_DATE));
        int frequencyColumnIndex = cursor.getColumnIndex((FREQUENCY));
        int deviceColumnIndex = cursor.getColumnIndex((DEVICE));
        int deviceOSColumnIndex = cursor.getColumnIndex((DEVICE_OS));
        int metadataColumnIndex = cursor.getColumnIndex((METADATA));
        int isPassedColumnIndex = cursor.getColumnIndex((IS_PASSED));

        projectSession.id = cursor.getString(idColumnIndex);
        projectSession.projectTaskId = cursor.getString(projectTaskIdColumnIndex);
        projectSession.subjectId = cursor.getString(subjectIdColumnIndex);
        // NULL dates come back as null here, not as the empty-string default.
        projectSession.date = cursor.getString(dateColumnIndex);
        projectSession.calculatedDate = cursor.getString(calculatedDateColumnIndex);
        // Only the id is restored from the row; any other TaskFrequency state keeps its default.
        projectSession.frequency.id = cursor.getString(frequencyColumnIndex);
        projectSession.device = cursor.getString(deviceColumnIndex);
        projectSession.deviceOS = cursor.getString(deviceOSColumnIndex);
        projectSession.metadata = cursor.getString(metadataColumnIndex);
        // Any value other than 1 reads as false.
        projectSession.isPassed = cursor.getInt(isPassedColumnIndex) == 1;

        return projectSession;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntity) {
        // The entity must be a ProjectSession, or this cast throws ClassCastException.
        ProjectSession projectSession = (ProjectSession) modelEntity;
        ContentValues values = new ContentValues();

        values.put("id", projectSession.id);
        values.put(PROJECT_TASK_ID, projectSession.projectTaskId);
        values.put(SUBJECT_ID, projectSession.subjectId);
        values.put(DATE, projectSession.date);
        values.put(CALCULATED_DATE, projectSession.calculatedDate);
        // frequency must be non-null here, since its id is read without a check.
        values.put(FREQUENCY, projectSession.frequency.id);
        values.put(DEVICE, projectSession.device);
        values.put(DEVICE_OS, projectSession.deviceOS);
        values.put(METADATA, projectSession.metadata);
        // The Boolean is bound as integer 1 or 0, matching the "== 1" test in parseEntity.
        values.put(IS_PASSED, projectSession.isPassed);

        return values;
    }

    @Override
    public String getColumnId() {
        // Names the text primary key declared first in the create script.
        return "id";
    }

    @Override
    public String getTableName() {
        return PROJECT_SESSION_TABLE;
    }
}
