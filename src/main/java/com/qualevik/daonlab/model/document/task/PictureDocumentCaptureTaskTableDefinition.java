/*
 * Maps PictureDocumentCaptureTask to the picture_document_task SQLite table, offering SQL create
 * and drop scripts plus the table name, key column and column list. getContentValues writes a row
 * whose "id" key joins the task id with the project task id, and it stores the plain task id in
 * its own column. parseEntity reads that plain column back, so a round trip returns the original
 * task id rather than the combined key. activeNow is stored as the integer 1 or 0, and orderNo as
 * an integer.
 */
package com.qualevik.daonlab.model.document.task;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class PictureDocumentCaptureTaskTableDefinition implements TableDefinitionInterface {

    // Table Name
    public static final String PICTURE_DOCUMENT_TASK_TABLE = "picture_document_task";

    // Field Names
    public static final String PICTURE_DOC_TASK_ID = "picture_doc_task_id";
    /**
     * These column names are shared by the create script, getColumnsName and both mapping methods,
     * so changing one alters the schema.
     */
    public static final String PROJECT_TASK_ID = "project_task_id";
    public static final String COMMENT = "comment";
    public static final String ACTIVE_NOW = "active_now";
    public static final String DOC_CAPTURE_TYPE = "doc_capture_type";
    public static final String DOC_CAPTURE_MODE = "doc_capture_mode";
    public static final String DOC_CAMERA_TYPE = "doc_camera_type";
    public static final String DOC_FLASH_TYPE = "doc_flash_type";
    public static final String DOC_REC_TYPE = "doc_rec_type";
    public static final String ORDER_NO = "order_no";

    // Table creating script
    public static final String PICTURE_DOC_TASK_TABLE_CREATING_SCRIPT = "create table " + PICTURE_DOCUMENT_TASK_TABLE + " ("
            + "id" + " text primary key,"
            + PICTURE_DOC_TASK_ID + " text,"
            + PROJECT_TASK_ID + " text,"
            + COMMENT + " text,"
            + ACTIVE_NOW + " integer,"
            + DOC_CAPTURE_TYPE + " text,"
            + DOC_CAPTURE_MODE + " text,"
            + DOC_CAMERA_TYPE + " text,"
            + DOC_FLASH_TYPE + " text,"
            + DOC_REC_TYPE + " text,"
            + ORDER_NO + " integer);";

    // Table deleting script
    public static final String PICTURE_DOC_TASK_TABLE_DELETE_SCRIPT = "DROP TABLE " + PICTURE_DOCUMENT_TASK_TABLE;


    @Override
    public String getTableName() {
        return PICTURE_DOCUMENT_TASK_TABLE;
    }

    @Override
    public String getColumnId() {
        return "id";
    }


    @Override
    public String[] getColumnsName() {
        // Lists eleven columns in the same order as the create script and returns a new array on
        // each call.
        return new String[]{
                "id"
                , PICTURE_DOC_TASK_ID
                , PROJECT_TASK_ID
                , COMMENT
                , ACTIVE_NOW
                , DOC_CAPTURE_TYPE
                , DOC_CAPTURE_MODE
                , DOC_CAMERA_TYPE
                , DOC_FLASH_TYPE
                , DOC_REC_TYPE
                , ORDER_NO
        };
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor c) {
        PictureDocumentCaptureTask documentCaptureTask = new PictureDocumentCaptureTask();
        // Reads the stored task id column, not the "id" key, because the key holds the task id
        // joined with the project task id.
        documentCaptureTask.id = c.getString(c.getColumnIndex(PICTURE_DOC_TASK_ID));
        documentCaptureTask.projectTaskId = c.getString(c.getColumnIndex(PROJECT_TASK_ID));
        documentCaptureTask.comment = c.getString(c.getColumnIndex(COMMENT));
        // Only a stored value of 1 reads back as active; 0 or any other number gives false.
        documentCaptureTask.activeNow = c.getInt(c.getColumnIndex(ACTIVE_NOW)) == 1;
        documentCaptureTask.orderNo = c.getInt(c.getColumnIndex(ORDER_NO));
        documentCaptureTask.captureMode = c.getString(c.getColumnIndex(DOC_CAPTURE_MODE));
        documentCaptureTask.documentCaptureType = c.getString(c.getColumnIndex(DOC_CAPTURE_TYPE));
        documentCaptureTask.cameraType = c.getString(c.getColumnIndex(DOC_CAMERA_TYPE));
        documentCaptureTask.flashType = c.getString(c.getColumnIndex(DOC_FLASH_TYPE));
        documentCaptureTask.recordingType = c.getString(c.getColumnIndex(DOC_REC_TYPE));
        return documentCaptureTask;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface mei) {
        // The cast throws ClassCastException for any other entity type, so only
        // PictureDocumentCaptureTask may be passed.
        PictureDocumentCaptureTask documentCaptureTask = (PictureDocumentCaptureTask) mei;
        ContentValues cv = new ContentValues();
        // Row key combines the task id with its project task id
        cv.put("id", documentCaptureTask.id + documentCaptureTask.projectTaskId);
        // With id "t1" and projectTaskId "p9", the key above is "t1p9" and this column holds "t1".
        // The same task under another project gets a different key and so becomes a separate row.
        cv.put(PICTURE_DOC_TASK_ID, documentCaptureTask.id);
        cv.put(PROJECT_TASK_ID, documentCaptureTask.projectTaskId);
        cv.put(COMMENT, documentCaptureTask.comment);
        // The boolean goes in as 1 or 0 to fit the integer column, which parseEntity compares
        // against 1.
        cv.put(ACTIVE_NOW, (documentCaptureTask.activeNow ? 1 : 0));
        cv.put(ORDER_NO, documentCaptureTask.orderNo);
        cv.put(DOC_CAPTURE_MODE, documentCaptureTask.captureMode);
        cv.put(DOC_CAPTURE_TYPE, documentCaptureTask.documentCaptureType);
        cv.put(DOC_CAMERA_TYPE, documentCaptureTask.cameraType);
        cv.put(DOC_FLASH_TYPE, documentCaptureTask.flashType);
        cv.put(DOC_REC_TYPE, documentCaptureTask.recordingType);
        return cv;
    }
}
