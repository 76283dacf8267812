/*
 * Maps PictureDocumentCaptureData to the picture_document__data SQLite table. The creating and
 * deleting scripts are plain SQL strings for a caller to run, and the getters give the table name,
 * the "id" key column and the full column list. parseEntity builds a new data object from a cursor
 * row by looking up each column by name, and getContentValues does the reverse. For this reason
 * the column constants, the create script, the column array and both methods must all name the
 * same columns.
 */
package com.qualevik.daonlab.model.document.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class PictureDocumentCaptureDataTableDefinition implements TableDefinitionInterface {

    // Table Name
    public static final String PICTURE_DOCUMENT_DATA_TABLE = "picture_document__data";

    // Field Names
    public static final String PROJECT_SESSION_ID = "project_session_id";
    /**
     * Each constant names a column used by the create script, getColumnsName and both mapping
     * methods, so renaming one changes the schema and stops matching a table built with the old
     * name.
     */
    public static final String DOCUMENT_TASK_ID = "document_task_id";
    public static final String FILE_NAME = "file_name";
    public static final String TIME_STAMP = "time_stamp";
    public static final String METADATA = "metadata";
    public static final String DOC_CAMERA_TYPE = "doc_camera_type";
    public static final String DOC_FLASH_TYPE = "doc_flash_type";
    public static final String DOC_REC_TYPE = "doc_rec_type";
    public static final String RECT_PT_TOP = "rect_pt_top";
    public static final String RECT_PT_BOTTOM = "rect_pt_bottom";
    public static final String RECT_PT_LEFT = "rect_pt_left";
    public static final String RECT_PT_RIGHT = "rect_pt_right";

    // Table creating script
    public static final String PICTURE_DOC_DATA_TABLE_CREATING_SCRIPT = "create table " + PICTURE_DOCUMENT_DATA_TABLE + " ("
            + "id" + " text primary key,"
            + PROJECT_SESSION_ID + " text,"
            + DOCUMENT_TASK_ID + " text,"
            + FILE_NAME + " text,"
            + TIME_STAMP + " timestamp,"
            + DOC_CAMERA_TYPE + " text,"
            + DOC_FLASH_TYPE + " text,"
            + DOC_REC_TYPE + " text,"
            + RECT_PT_TOP + " integer,"
            + RECT_PT_BOTTOM + " integer,"
            + RECT_PT_LEFT + " integer,"
            + RECT_PT_RIGHT + " integer,"
            + METADATA + " metadata);";

    // Table deleting script
    public static final String PICTURE_DOC_DATA_TABLE_DELETE_SCRIPT = "DROP TABLE " + PICTURE_DOCUMENT_DATA_TABLE;


    @Override
    public String getTableName() {
        return PICTURE_DOCUMENT_DATA_TABLE;
    }

    /**
     * The key column is the literal "id", repeated in the create script, the column array and both
     * mapping methods instead of being held in a constant.
     */
    @Override
    public String getColumnId() {
        return "id";
    }

    @Override
    public String[] getColumnsName() {
        // Lists all thirteen columns in the same order as the create script and returns a new
        // array on every call.
        return new String[]{
                "id"
                , PROJECT_SESSION_ID
                , DOCUMENT_TASK_ID
                , FILE_NAME
                , TIME_STAMP
                , DOC_CAMERA_TYPE
                , DOC_FLASH_TYPE
                , DOC_REC_TYPE
                , RECT_PT_TOP
                , RECT_PT_BOTTOM
                , RECT_PT_LEFT
                , RECT_PT_RIGHT
                , METADATA
        };
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor c) {
        // getColumnIndex gives -1 for a column missing from the cursor, and the getString or
        // getInt call that follows then fails, so the query must include every column read here.
        PictureDocumentCaptureData documentCaptureData = new PictureDocumentCaptureData();
        documentCaptureData.id = c.getString(c.getColumnIndex("id"));
        documentCaptureData.projectSessionId = c.getString(c.getColumnIndex(PROJECT_SESSION_ID));
        documentCaptureData.documentTaskId = c.getString(c.getColumnIndex(DOCUMENT_TASK_ID));
        documentCaptureData.fileName = c.getString(c.getColumnIndex(FILE_NAME));
        documentCaptureData.timeStamp = c.getString(c.getColumnIndex(TIME_STAMP));
        documentCaptureData.metadata = c.getString(c.getColumnIndex(METADATA));
        documentCaptureData.cameraType = c.getString(c.getColumnIndex(DOC_CAMERA_TYPE));
        documentCaptureData.flashType = c.getString(c.getColumnIndex(DOC_FLASH_TYPE));
        documentCaptureData.recordingType = c.getString(c.getColumnIndex(DOC_REC_TYPE));
        // Nothing here orders the rect edges, so top, bottom, left and right come back exactly as
        // they were stored.
        documentCaptureData.rectPtTop = c.getInt(c.getColumnIndex(RECT_PT_TOP));
        documentCaptureData.rectPtBottom = c.getInt(c.getColumnIndex(RECT_PT_BOTTOM));
        documentCaptureData.rectPtLeft = c.getInt(c.getColumnIndex(RECT_PT_LEFT));
        documentCaptureData.rectPtRight = c.getInt(c.getColumnIndex(RECT_PT_RIGHT));
        return documentCaptureData;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface mei) {
        // The cast throws ClassCastException for any other entity type, so only
        // PictureDocumentCaptureData may be passed.
        PictureDocumentCaptureData documentCaptureData = (PictureDocumentCaptureData) mei;
        ContentValues cv = new ContentValues();
        // The id goes in unchanged as the primary key, so two captures with the same id map to the
        // same row.
        cv.put("id", documentCaptureData.id);
        cv.put(PROJECT_SESSION_ID, documentCaptureData.projectSessionId);
        cv.put(DOCUMENT_TASK_ID, documentCaptureData.documentTaskId);
        cv.put(FILE_NAME, documentCaptureData.fileName);
        // The timestamp string is stored as given, with no parsing or formatting, in the column
        // the script declares as timestamp.
        cv.put(TIME_STAMP, documentCaptureData.timeStamp);
        cv.put(METADATA, documentCaptureData.metadata);
        cv.put(DOC_CAMERA_TYPE, documentCaptureData.cameraType);
        cv.put(DOC_FLASH_TYPE, documentCaptureData.flashType);
        cv.put(DOC_REC_TYPE, documentCaptureData.recordingType);
        // The rect edges go in as int values, matching the integer columns in the create script.
        cv.put(RECT_PT_TOP, documentCaptureData.rectPtTop);
        cv.put(RECT_PT_BOTTOM, documentCaptureData.rectPtBottom);
        cv.put(RECT_PT_LEFT, documentCaptureData.rectPtLeft);
        cv.put(RECT_PT_RIGHT, documentCaptureData.rectPtRight);
        return cv;
    }
}
