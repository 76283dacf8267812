/*
 * Maps VideoTask to and from the video_task SQLite table, with a drop script for removing it.
 * getContentValues builds a composite row key from the task id and project task id, keeps the task
 * id in its own column, and stores booleans as 1 or 0. parseEntity reverses this, reading the task
 * id from video_task_id rather than from the composite key. Only project_task_id and the table
 * name are public, so outside code can filter or address the table by those alone.
 */
package com.qualevik.daonlab.model.video_task;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

/**
 * This is the definition of the video task entity
 * this is the table definition script
 */

public class VideoTaskTableDefinition implements TableDefinitionInterface {

    public static final String PROJECT_TASK_ID = "project_task_id";

    private static final String VIDEO_TASK_ID = "video_task_id";

    private static final String INSTRUCTION = "instruction";

    private static final String DURATION = "duration";

    private static final String ORDER_NO = "order_no";

    private static final String USE_QUALITY = "use_quality";

    private static final String QUALITY_UI = "quality_ui";

    private static final String QUALITY_LIVE_PREVIEW = "quality_live_preview";

    private static final String QUALITY_PROVIDER = "quality_provider";

    private static final String START_POSITION_ACTION = "start_position_action";

    public static final String VIDEO_TASK_TABLE = "video_task";

    /**
     * The composite id is the text primary key, so the same task can be stored once for each
     * project task.
     */
    public static final String VIDEO_TASK_TABLE_CREATING_SCRIPT = "create table " + VIDEO_TASK_TABLE + " (" +
            "id" + " text primary key," +
            VIDEO_TASK_ID + " text," +
            PROJECT_TASK_ID + " text," +
            INSTRUCTION + " text," +
            DURATION + " integer," +
            USE_QUALITY + " integer," +
            QUALITY_UI + " integer," +
            QUALITY_LIVE_PREVIEW + " integer," +
            QUALITY_PROVIDER + " text," +
            START_POSITION_ACTION + " text," +
            ORDER_NO + " integer" +
            ");";

    /**
     * Dropping the table removes every stored task; the create script must run again before any
     * further insert.
     */
    public static final String VIDEO_TASK_TABLE_DELETE_SCRIPT = "DROP TABLE " + VIDEO_TASK_TABLE;

    /**
     * Lists every column in the create script, in the same order.
     */
    @Override
    public String[] getColumnsName() {
        return new String[] {
                "id",
                VIDEO_TASK_ID,
                PROJECT_TASK_ID,
                INSTRUCTION,
                DURATION,
                USE_QUALITY,
                QUALITY_UI,
                QUALITY_LIVE_PREVIEW,
                QUALITY_PROVIDER,
                START_POSITION_ACTION,
                ORDER_NO};
    }

    /**
     * The composite id column is never read, so the cursor needs only the named columns; any
     * missing one gives index -1.
     */
    @Override
    public ModelEntityInterface parseEntity(Cursor c) {
        VideoTask vt = new VideoTask();
        int videoTaskIdIndex = c.getColumnIndex(VIDEO_TASK_ID);
        int projectTaskIdIndex = c.getColumnIndex(PROJECT_TASK_ID);
        int instructionIndex = c.getColumnIndex(INSTRUCTION);
        int durationIndex = c.getColumnIndex(DURATION);
        int orderIndex = c.getColumnIndex(ORDER_NO);

        // Restores the plain task id: for a row keyed "125" with video_task_id "12", vt.id becomes
        // "12".
        vt.id = c.getString(videoTaskIdIndex);
        vt.projectTaskId = c.getString(projectTaskIdIndex);
        vt.instruction = c.getString(instructionIndex);
        vt.duration = c.getInt(durationIndex);
        vt.orderNo = c.getInt(orderIndex);


        // Only a stored value of exactly 1 counts as true; 0, 2 or NULL (read as 0) all give
        // false.
        vt.useQuality = c.getInt(c.getColumnIndex(USE_QUALITY)) ==1;
        vt.qualityUI = c.getInt(c.getColumnIndex(QUALITY_UI)) ==1;
        vt.qualityLivePreview = c.getInt(c.getColumnIndex(QUALITY_LIVE_PREVIEW)) ==1;
        vt.qualityProvider = c.getString(c.getColumnIndex(QUALITY_PROVIDER));
        vt.startPositionAction = c.getString(c.getColumnIndex(START_POSITION_ACTION));
        return vt;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface entity) {
        VideoTask vt = (VideoTask) entity;
        ContentValues cv = new ContentValues();
        String videoTaskId = vt.id + vt.projectTaskId; //row key combines task and project task ids
        // Task id "12" with project task id "5" gives the row key "125".
        cv.put("id", videoTaskId);
        cv.put(VIDEO_TASK_ID, vt.id);
        cv.put(PROJECT_TASK_ID, vt.projectTaskId);
        cv.put(INSTRUCTION, vt.instruction);
        cv.put(DURATION, vt.duration);
        cv.put(ORDER_NO, vt.orderNo);

        // SQLite has no boolean type, so each flag is stored as integer 1 for true and 0 for
        // false.
        cv.put(USE_QUALITY, vt.useQuality ? 1 : 0);
        cv.put(QUALITY_UI, vt.qualityUI ? 1 : 0);
        cv.put(QUALITY_LIVE_PREVIEW, vt.qualityLivePreview ? 1 : 0);
        cv.put(QUALITY_PROVIDER, vt.qualityProvider);
        // A null startPositionAction is stored as SQL NULL and read back as null.
        cv.put(START_POSITION_ACTION, vt.startPositionAction);

        return cv;
    }

    /**
     * Names the composite key column, not video_task_id, as the row identifier.
     */
    @Override
    public String getColumnId() {
        return "id";
    }

    @Override
    public String getTableName() {
        return VIDEO_TASK_TABLE;
    }
}
