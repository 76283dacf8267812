/*
 * Maps ProjectTask objects to the "project_task" table: create and drop scripts, the column list,
 * a cursor reader and a ContentValues writer. Each scalar field of ProjectTask has one column, and
 * the frequency is kept only as its id. Booleans are written as explicit 1 or 0 and read back by
 * comparing with 1. The same constants build the script, the projection and both mappings, so
 * renaming one changes all of them at once. A table already created under the old name keeps that
 * name.
 */
package com.qualevik.daonlab.model.project_task;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class ProjectTaskTableDefinition implements TableDefinitionInterface {

    public static final String PROJECT_TASK_TABLE = "project_task";
    public static final String PROJECT_TASK_NAME = "project_task_name";
    public static final String PROJECT_ID = "project_id";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String FREQUENCY = "frequency";
    public static final String DESCRIPTION = "description";
    public static final String AUDIO_ENABLED = "audio_enabled";
    public static final String VIDEO_ENABLED = "video_enabled";
    public static final String AUDIO_TIMEOUT = "audio_timeout";
    /**
     * This and the next few names are camelCase, unlike most columns. The column is called exactly
     * "videoTimeout", and queries must use the constant rather than a snake_case guess.
     */
    public static final String VIDEO_TIMEOUT = "videoTimeout";
    public static final String VIDEO_SIZE = "videoSize";
    public static final String FLASHING_VIDEO_ENABLED = "flashing_video_enabled";
    public static final String FLASHING_VIDEO_TIMEOUT = "flashing_video_timeout";
    public static final String FLASHING_VIDEO_SIZE = "flashing_video_size";
    public static final String PHOTO_ENABLED = "photoEnabled";
    public static final String PHOTO_NUMBER = "photoNumber";
    public static final String PHOTO_TIMEOUT = "photoTimeout";
    public static final String BEHAVIORAL_ENABLED = "behavioralEnabled";
    public static final String AUDIO_FREQUENCY = "audio_frequency";

    public static final String NUM_OF_SESSIONS = "num_of_sessions";
    public static final String PAUSE_BETWEEN_TASKS = "pause_between_tasks";

    public static final String PHOTO_DOC_ENABLED = "photo_doc_enabled";
    public static final String PHOTO_DOC_CAPTURE_ENABLED = "photo_doc_capture_enabled";
    public static final String PAYMENT_CODE = "payment_code";

    public static final String PROJECT_TASK_TABLE_DELETE_SCRIPT = "DROP TABLE " + PROJECT_TASK_TABLE;

    /**
     * Declares 25 columns with "id" as the text primary key. Dates get NUMERIC affinity from
     * "timestamp". Flags, counts and timeouts are integers, and sizes, frequencies and the payment
     * code are text.
     */
    public static final String PROJECT_TASK_TABLE_CREATING_SCRIPT =
            "create table " + PROJECT_TASK_TABLE + " (" +
                    "id" + " text primary key," +
                    PROJECT_TASK_NAME + " text," +
                    PROJECT_ID + " text," +
                    START_DATE + " timestamp," +
                    END_DATE + " timestamp," +
                    FREQUENCY + " text," +
                    DESCRIPTION + " text," +
                    AUDIO_ENABLED + " integer," +
                    AUDIO_FREQUENCY + " text," +
                    AUDIO_TIMEOUT + " integer," +
                    VIDEO_ENABLED + " integer," +
                    VIDEO_TIMEOUT + " integer," +
                    VIDEO_SIZE + " text," +
                    FLASHING_VIDEO_ENABLED + " integer," +
                    FLASHING_VIDEO_TIMEOUT + " integer," +
                    FLASHING_VIDEO_SIZE + " text," +
                    BEHAVIORAL_ENABLED + " integer," +
                    PHOTO_ENABLED + " integer," +
                    PHOTO_NUMBER + " integer," +
                    PHOTO_TIMEOUT + " integer," +
                    NUM_OF_SESSIONS + " integer," +
                    PHOTO_DOC_ENABLED + " integer," +
                    PHOTO_DOC_CAPTURE_ENABLED + " integer," +
                    PAUSE_BETWEEN_TASKS + " integer," +
                    PAYMENT_CODE + " text" +
                    ");";


    @Override
    public String[] getColumnsName() {
        // Lists all 25 columns in the same order as the create script, so a query using it returns
        // every column parseEntity reads.
        return new String[]{"id", PROJECT_TASK_NAME, PROJECT_ID, START_DATE, END_DATE, FREQUENCY, DESCRIPTION, AUDIO_ENABLED,
                AUDIO_FREQUENCY, AUDIO_TIMEOUT, VIDEO_ENABLED, VIDEO_TIMEOUT, VIDEO_SIZE, FLASHING_VIDEO_ENABLED, FLASHING_VIDEO_TIMEOUT,
                FLASHING_VIDEO_SIZE, BEHAVIORAL_ENABLED, PHOTO_ENABLED, PHOTO_NUMBER, PHOTO_TIMEOUT, NUM_OF_SESSIONS, PHOTO_DOC_ENABLED,
                PHOTO_DOC_CAPTURE_ENABLED, PAUSE_BETWEEN_TASKS, PAYMENT_CODE};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        // A new ProjectTask always has a non-null frequency, so the null check below passes for
        // every row read here.
        ProjectTask projectTask = new ProjectTask();

        // Indices are found by name, so the projection's order does not matter, but every column
        // must be present; a missing one gives index -1.
        int idColumnIndex = cursor.getColumnIndex("id");
        int projectTaskNameColumnIndex = cursor.getColumnIndex(PROJECT_TASK_NAME);
        int projectIdColumnIndex = cursor.getColumnIndex((PROJECT_ID));
        int startDateColumnIndex = cursor.getColumnIndex(START_DATE);
        int endDateColumnIndex = cursor.getColumnIndex(END_DATE);
        int frequencyColumnIndex = cursor.getColumnIndex(FREQUENCY);
        int descriptionColumnIndex = cursor.getColumnIndex(DESCRIPTION);
        int audioEnableColumnIndex = cursor.getColumnIndex(AUDIO_ENABLED);
        int audioFrequencyColumnIndex = cursor.getColumnIndex(AUDIO_FREQUENCY);
        int audioTimeoutColumnIndex = cursor.getColumnIndex(AUDIO_TIMEOUT);
        int videoEnableColumnIndex = cursor.getColumnIndex(VIDEO_ENABLED);
        int videoTimeoutColumnIndex = cursor.getColumnIndex(VIDEO_TIMEOUT);
        int videoSizeColumnIndex = cursor.getColumnIndex(VIDEO_SIZE);
        int photoEnableColumnIndex = cursor.getColumnIndex(PHOTO_ENABLED);
        int photoNumberColumnIndex = cursor.getColumnIndex(PHOTO_NUMBER);
        int photoTimeoutColumnIndex = cursor.getColumnIndex(PHOTO_TIMEOUT);

        // Text columns holding NULL come back as null, replacing the empty-string defaults.
        projectTask.id = cursor.getString(idColumnIndex);
        projectTask.projectTaskName = cursor.getString(projectTaskNameColumnIndex);
        projectTask.projectId = cursor.getString(projectIdColumnIndex);
        projectTask.startDate = cursor.getString(startDateColumnIndex);
        projectTask.endDate = cursor.getString(endDateColumnIndex);
        if (projectTask.frequency != null) {
            projectTask.frequency.id = cursor.getString(frequencyColumnIndex);
        }
        projectTask.description = cursor.getString(descriptionColumnIndex);
        // Every flag follows the same rule: 1 gives true and any other stored value gives false.
        projectTask.audioEnabled = cursor.getInt(audioEnableColumnIndex) == 1;
        projectTask.audioFrequency = cursor.getString(audioFrequencyColumnIndex);
        projectTask.audioTimeout = cursor.getInt(audioTimeoutColumnIndex);
        projectTask.videoEnabled = cursor.getInt(videoEnableColumnIndex) == 1;
        projectTask.videoTimeout = cursor.getInt(videoTimeoutColumnIndex);
        projectTask.videoSize = cursor.getString(videoSizeColumnIndex);
        // Looks up the index inline rather than through a local; the result is the same.
        projectTask.flashingVideoEnabled = cursor.getInt(cursor.getColumnIndex(FLASHING_VIDEO_ENABLED)) == 1;
        projectTask.flashingVideoTimeout = cursor.getInt(cursor.getColumnIndex(FLASHING_VIDEO_TIMEOUT));
        projectTask.flashingVideoSize = cursor.getString(cursor.getColumnIndex(FLASHING_VIDEO_SIZE));
        projectTask.behavioralEnabled = cursor.getInt(cursor.getColumnIndex(BEHAVIORAL_ENABLED)) == 1;
        projectTask.photoEnabled = cursor.getInt(photoEnableColumnIndex) == 1;
        projectTask.photoNumber = cursor.getInt(photoNumberColumnIndex);
        projectTask.photoTimeout = cursor.getInt(photoTimeoutColumnIndex);
        projectTask.numberOfSessions = cursor.getInt(cursor.getColumnIndex(NUM_OF_SESSIONS));
        projectTask.pauseBetweenTasks = cursor.getInt(cursor.getColumnIndex(PAUSE_BETWEEN_TASKS));
        projectTask.photoDocumentEnabled = cursor.getInt(cursor.getColumnIndex(PHOTO_DOC_ENABLED)) == 1;
        projectTask.photoDocumentCaptureEnabled = cursor.getInt(cursor.getColumnIndex(PHOTO_DOC_CAPTURE_ENABLED)) == 1;
        // A NULL payment code comes back as null.
        projectTask.paymentCode = cursor.getString(cursor.getColumnIndex(PAYMENT_CODE));

        return projectTask;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntity) {
        // The entity must be a ProjectTask, or this cast throws ClassCastException.
        ProjectTask projectTask = (ProjectTask) modelEntity;
        ContentValues values = new ContentValues();

        values.put("id", projectTask.id);
        values.put(PROJECT_TASK_NAME, projectTask.projectTaskName);
        values.put(PROJECT_ID, projectTask.projectId);
        values.put(START_DATE, projectTask.startDate);
        values.put(END_DATE, projectTask.endDate);
        // With a null frequency the column is left out, so an insert stores NULL there and an
        // update keeps the row's previous value.
        if (projectTask.frequency != null) {
            values.put(FREQUENCY, projectTask.frequency.id);
        }
        values.put(DESCRIPTION, projectTask.description);
        // true is written as 1 and false as 0, which parseEntity turns back into the same flag
        // through its "== 1" test.
        values.put(AUDIO_ENABLED, projectTask.audioEnabled ? 1 : 0);
        values.put(AUDIO_FREQUENCY, projectTask.audioFrequency);
        values.put(AUDIO_TIMEOUT, projectTask.audioTimeout);
        values.put(VIDEO_ENABLED, projectTask.videoEnabled ? 1 : 0);
        values.put(VIDEO_TIMEOUT, projectTask.videoTimeout);
        values.put(VIDEO_SIZE, projectTask.videoSize);
        values.put(FLASHING_VIDEO_ENABLED, projectTask.flashingVideoEnabled ? 1 : 0);
        values.put(FLASHING_VIDEO_TIMEOUT, projectTask.flashingVideoTimeout);
        values.put(FLASHING_VIDEO_SIZE, projectTask.flashingVideoSize);
        values.put(BEHAVIORAL_ENABLED, projectTask.behavioralEnabled ? 1 : 0);
        values.put(PHOTO_ENABLED, projectTask.photoEnabled ? 1 : 0);//in sqlite there are no booleans, lets insert 1 to be true and 0 for false
        values.put(PHOTO_NUMBER, projectTask.photoNumber);
        values.put(PHOTO_TIMEOUT, projectTask.photoTimeout);
        // Session count and pause are stored unconverted as integers, the same as the timeouts.
        values.put(NUM_OF_SESSIONS, projectTask.numberOfSessions);
        values.put(PAUSE_BETWEEN_TASKS, projectTask.pauseBetweenTasks);
        values.put(PHOTO_DOC_ENABLED, projectTask.photoDocumentEnabled ? 1 : 0);
        values.put(PHOTO_DOC_CAPTURE_ENABLED, projectTask.photoDocumentCaptureEnabled ? 1 : 0);
        values.put(PAYMENT_CODE, projectTask.paymentCode);

        return values;
    }

    @Override
    public String getColumnId() {
        // Names the text primary key declared first in the create script.
        return "id";
    }


    @Override
    public String getTableName() {
        // Returns the same table name the create and drop scripts use.
        return PROJECT_TASK_TABLE;
    }


}
