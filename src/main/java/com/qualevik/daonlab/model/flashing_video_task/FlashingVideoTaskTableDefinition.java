/*
 * Maps FlashingVideoTask to and from the flashing_video_task SQLite table. The create and drop
 * scripts define and remove the table, getColumnsName supplies the projection, parseEntity
 * rebuilds an entity from the current cursor row by column name, and getContentValues produces the
 * row to write. The stored primary key joins the task id and its project task id, while the task's
 * own id is kept separately in video_task_id, so the same task can be stored once per project
 * task. Booleans are kept as 0/1 integers, and qualityThresholdProfile is not persisted.
 */
package com.qualevik.daonlab.model.flashing_video_task;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class FlashingVideoTaskTableDefinition implements TableDefinitionInterface {

    public static final String FLASHING_VIDEO_TASK_TABLE = "flashing_video_task";
    /**
     * Column names mix snake_case and camelCase; the constants below must match these strings
     * exactly, or getColumnIndex in parseEntity will not find the column.
     */
    public static final String FLASHING_VIDEO_TASK_TABLE_CREATING_SCRIPT = "create table " + FLASHING_VIDEO_TASK_TABLE + " (" +
            "id text primary key," +
            "video_task_id text," +
            "project_task_id text," +
            "instruction text," +
            "duration integer," +
            "brightness integer," +
            "durationOfColourSlot integer," +
            "numberOfColourSlots integer," +
            "sequenceType text," +
            "use_quality integer," +
            "quality_ui integer," +
            "quality_live_preview integer," +
            "quality_provider text," +
            "order_no integer" +
            ");";
    public static final String FLASHING_VIDEO_TASK_TABLE_DELETE_SCRIPT = "DROP TABLE " + FLASHING_VIDEO_TASK_TABLE;

    /**
     * Holds the task's own id; parseEntity reads the entity id from here rather than from the
     * composite id column.
     */
    public static final String FLASHING_VIDEO_TASK_ID = "video_task_id";
    public static final String PROJECT_TASK_ID = "project_task_id";
    public static final String INSTRUCTION = "instruction";
    public static final String DURATION = "duration";
    public static final String BRIGHTNESS = "brightness";
    public static final String DURATION_OF_COLOUR_SLOTS = "durationOfColourSlot";
    public static final String NUMBER_OF_COLOUR_SLOTS = "numberOfColourSlots";
    public static final String SEQUENCE_TYPE = "sequenceType";
    public static final String USE_QUALITY = "use_quality";
    public static final String QUALITY_UI = "quality_ui";
    public static final String QUALITY_LIVE_PREVIEW = "quality_live_preview";
    public static final String QUALITY_PROVIDER = "quality_provider";
    public static final String ORDER_NO = "order_no";

    @Override
    public String getTableName() {
        return FLASHING_VIDEO_TASK_TABLE;
    }

    @Override
    public String getColumnId() {
        return "id";
    }

    @Override
    public String[] getColumnsName() {
        // Lists all fourteen columns of the create script, so a query using this projection gives
        // parseEntity every column it looks up.
        return new String[]{
                "id",
                FLASHING_VIDEO_TASK_ID,
                PROJECT_TASK_ID,
                INSTRUCTION,
                DURATION,
                BRIGHTNESS,
                DURATION_OF_COLOUR_SLOTS,
                NUMBER_OF_COLOUR_SLOTS,
                SEQUENCE_TYPE,
                USE_QUALITY,
                QUALITY_UI,
                QUALITY_LIVE_PREVIEW,
                QUALITY_PROVIDER,
                ORDER_NO
        };
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        FlashingVideoTask flashingVideoTaskAndTag = new FlashingVideoTask();
        // For a row saved with id "t1" and projectTaskId "p9" the key column holds "t1p9", but
        // this reads "t1" from video_task_id, so the entity gets back its original id.
        flashingVideoTaskAndTag.id = cursor.getString(cursor.getColumnIndex(FLASHING_VIDEO_TASK_ID));
        flashingVideoTaskAndTag.projectTaskId = cursor.getString(cursor.getColumnIndex(PROJECT_TASK_ID));
        flashingVideoTaskAndTag.instruction = cursor.getString(cursor.getColumnIndex(INSTRUCTION));
        flashingVideoTaskAndTag.duration = cursor.getInt(cursor.getColumnIndex(DURATION));
        flashingVideoTaskAndTag.brightness = cursor.getInt(cursor.getColumnIndex(BRIGHTNESS));
        flashingVideoTaskAndTag.durationOfColourSlot = cursor.getInt(cursor.getColumnIndex(DURATION_OF_COLOUR_SLOTS));
        flashingVideoTaskAndTag.numberOfColourSlots = cursor.getInt(cursor.getColumnIndex(NUMBER_OF_COLOUR_SLOTS));
        flashingVideoTaskAndTag.sequenceType = cursor.getString(cursor.getColumnIndex(SEQUENCE_TYPE));
        // An entity saved with the default orderNo of -1 reads back as -1.
        flashingVideoTaskAndTag.orderNo = cursor.getInt(cursor.getColumnIndex(ORDER_NO));

        // Only a stored 1 yields true; 0 or any other number yields false.
        flashingVideoTaskAndTag.useQuality = cursor.getInt(cursor.getColumnIndex(USE_QUALITY)) == 1;
        flashingVideoTaskAndTag.qualityUI = cursor.getInt(cursor.getColumnIndex(QUALITY_UI)) == 1;
        flashingVideoTaskAndTag.qualityLivePreview = cursor.getInt(cursor.getColumnIndex(QUALITY_LIVE_PREVIEW)) == 1;
        flashingVideoTaskAndTag.qualityProvider = cursor.getString(cursor.getColumnIndex(QUALITY_PROVIDER));
        return flashingVideoTaskAndTag;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntity) {
        // The cast throws ClassCastException for any other entity type, so this definition must
        // only be given FlashingVideoTask.
        FlashingVideoTask flashingVideoTask = (FlashingVideoTask) modelEntity;
        ContentValues cv = new ContentValues();

        // Id value = id of video task + id of project task instance it belongs
        cv.put("id", flashingVideoTask.id + flashingVideoTask.projectTaskId);

        // Storing the bare task id next to the composite key is what lets parseEntity recover the
        // original id.
        cv.put(FLASHING_VIDEO_TASK_ID, flashingVideoTask.id);
        cv.put(PROJECT_TASK_ID, flashingVideoTask.projectTaskId);
        cv.put(INSTRUCTION, flashingVideoTask.instruction);
        cv.put(DURATION, flashingVideoTask.duration);
        cv.put(DURATION_OF_COLOUR_SLOTS, flashingVideoTask.durationOfColourSlot);
        cv.put(NUMBER_OF_COLOUR_SLOTS, flashingVideoTask.numberOfColourSlots);
        cv.put(SEQUENCE_TYPE, flashingVideoTask.sequenceType);
        cv.put(BRIGHTNESS, flashingVideoTask.brightness);
        cv.put(ORDER_NO, flashingVideoTask.orderNo);

        // Each boolean becomes 1 or 0 to fit its integer column; parseEntity maps it back by
        // comparing with 1.
        cv.put(USE_QUALITY, flashingVideoTask.useQuality ? 1 : 0);
        cv.put(QUALITY_UI, flashingVideoTask.qualityUI ? 1 : 0);
        cv.put(QUALITY_LIVE_PREVIEW, flashingVideoTask.qualityLivePreview ? 1 : 0);
        cv.put(QUALITY_PROVIDER, flashingVideoTask.qualityProvider);
        return cv;
    }
}
