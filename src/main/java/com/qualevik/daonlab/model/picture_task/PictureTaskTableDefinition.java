/*
 * Maps PictureTask records to and from the picture_task SQLite table. getContentValues turns a
 * task into columns, storing each boolean as 1 or 0 and building a composite primary key.
 * parseEntity reads the cursor's current row back by column name. qualityThresholdProfile has no
 * column, so it is neither written nor restored.
 */
package com.qualevik.daonlab.model.picture_task;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class PictureTaskTableDefinition implements TableDefinitionInterface {

    public static final String PICTURE_TASK_ID = "picture_task_id";
    public static final String PROJECT_TASK_ID = "project_task_id";
    public static final String COMMENT = "comment";
    public static final String ACTIVE_NOW = "active_now";
    public static final String ORDER_NO = "order_no";
    public static final String USE_QUALITY = "use_quality";
    public static final String QUALITY_UI = "quality_ui";
    public static final String QUALITY_LIVE_PREVIEW = "quality_live_preview";
    public static final String QUALITY_PROVIDER = "quality_provider";

    public static final String PICTURE_TASK_TABLE = "picture_task";

    /**
     * The text "id" key holds the composite value from getContentValues, while picture_task_id
     * keeps the plain task id.
     */
    public static final String PICTURE_TASK_TABLE_CREATING_SCRIPT = "create table " + PICTURE_TASK_TABLE + " ("
            + "id" + " text primary key,"
            + PICTURE_TASK_ID + " text,"
            + PROJECT_TASK_ID + " text,"
            + COMMENT + " text,"
            + ACTIVE_NOW + " integer,"
            + USE_QUALITY + " integer,"
            + QUALITY_UI + " integer,"
            + QUALITY_LIVE_PREVIEW + " integer,"
            + QUALITY_PROVIDER + " text,"
            + ORDER_NO + " integer" + ");";

    public static final String PICTURE_TASK_TABLE_DELETE_SCRIPT = "DROP TABLE " + PICTURE_TASK_TABLE;

    @Override
    public String getTableName() {
        return PICTURE_TASK_TABLE;
    }

    @Override
    public String getColumnId() {
        return "id";
    }

    @Override
    public String[] getColumnsName() {
        // Same columns and order as the create script; "id" is written literally, as getColumnId
        // returns it.
        return new String[]{"id", PICTURE_TASK_ID, PROJECT_TASK_ID, COMMENT, ACTIVE_NOW, USE_QUALITY, QUALITY_UI, QUALITY_LIVE_PREVIEW, QUALITY_PROVIDER, ORDER_NO};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        PictureTask faceTask = new PictureTask();
        // The id comes from picture_task_id rather than the composite key, so a row keyed "t1p7"
        // yields id "t1".
        faceTask.id = cursor.getString(cursor.getColumnIndex(PICTURE_TASK_ID));
        faceTask.projectTaskId = cursor.getString(cursor.getColumnIndex(PROJECT_TASK_ID));
        faceTask.comment = cursor.getString(cursor.getColumnIndex(COMMENT));
        // Only a stored 1 reads as true; 0 or any other integer reads as false.
        faceTask.activeNow = cursor.getInt(cursor.getColumnIndex(ACTIVE_NOW)) == 1;
        faceTask.orderNo = cursor.getInt(cursor.getColumnIndex(ORDER_NO));
        faceTask.useQuality = cursor.getInt(cursor.getColumnIndex(USE_QUALITY)) == 1;
        faceTask.qualityUI = cursor.getInt(cursor.getColumnIndex(QUALITY_UI)) == 1;
        faceTask.qualityLivePreview = cursor.getInt(cursor.getColumnIndex(QUALITY_LIVE_PREVIEW)) == 1;
        faceTask.qualityProvider = cursor.getString(cursor.getColumnIndex(QUALITY_PROVIDER));

        return faceTask;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface object) {
        PictureTask pictureTask = (PictureTask) object;

        ContentValues values = new ContentValues();
        // The key is id followed by projectTaskId with no separator, e.g. "t1" and "p7" give
        // "t1p7", so one task id can be saved once per project task.
        values.put("id", pictureTask.id + pictureTask.projectTaskId);
        values.put(PICTURE_TASK_ID, pictureTask.id);
        values.put(PROJECT_TASK_ID, pictureTask.projectTaskId);
        values.put(COMMENT, pictureTask.comment);
        // Each boolean becomes 1 or 0 for its integer column, matching parseEntity's comparison
        // with 1.
        values.put(ACTIVE_NOW, pictureTask.activeNow ? 1 : 0);
        values.put(ORDER_NO, pictureTask.orderNo);
        values.put(USE_QUALITY, pictureTask.useQuality ? 1 : 0);
        values.put(QUALITY_UI, pictureTask.qualityUI ? 1 : 0);
        values.put(QUALITY_LIVE_PREVIEW, pictureTask.qualityLivePreview ? 1 : 0);
        values.put(QUALITY_PROVIDER, pictureTask.qualityProvider);

        return values;
    }
}
