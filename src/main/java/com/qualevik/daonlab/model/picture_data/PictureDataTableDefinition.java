/*
 * Maps PictureData to and from the picture_data SQLite table. The create script defines the table,
 * getColumnsName gives the projection, parseEntity builds an entity from the current cursor row by
 * looking up each column by name, and getContentValues builds the row to insert or update. The
 * quality profile is stored as JSON: Gson serializes qualityScore into quality_scores on write and
 * parses it back on read.
 */
package com.qualevik.daonlab.model.picture_data;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.google.gson.Gson;

public class PictureDataTableDefinition implements TableDefinitionInterface {

    public static final String PICTURE_DATA_TABLE = "picture_data";

    /**
     * id is the primary key, so each picture row needs a distinct id; the seven columns here are
     * exactly the ones getColumnsName lists.
     */
    public static final String PICTURE_DATA_TABLE_CREATING_SCRIPT = "create table " + PICTURE_DATA_TABLE + " (" +
            "id text primary key," +
            "project_session_id text," +
            "picture_task_id text," +
            "file_name text," +
            "time_stamp timestamp," +
            "quality_scores text," +
            "metadata metadata" +
            ");";

    public static final String PROJECT_SESSION_ID = "project_session_id";
    public static final String PICTURE_TASK_ID = "picture_task_id";
    public static final String FILE_NAME = "file_name";
    public static final String TIME_STAMP = "time_stamp";
    public static final String METADATA = "metadata";
    public static final String QUALITY_SCORES = "quality_scores";

    @Override
    public String getTableName() {
        return PICTURE_DATA_TABLE;
    }

    @Override
    public String getColumnId() {
        return "id";
    }

    @Override
    public String[] getColumnsName() {
        return new String[]{
                "id",
                PROJECT_SESSION_ID,
                PICTURE_TASK_ID,
                FILE_NAME,
                TIME_STAMP,
                QUALITY_SCORES,
                METADATA
        };
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        PictureData pictureData = new PictureData();
        // Lookup is by name, so column order in the cursor does not matter, but each column must
        // be in the projection.
        pictureData.id = cursor.getString(cursor.getColumnIndex("id"));
        pictureData.projectSessionId = cursor.getString(cursor.getColumnIndex(PROJECT_SESSION_ID));
        pictureData.pictureTaskId = cursor.getString(cursor.getColumnIndex(PICTURE_TASK_ID));
        pictureData.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
        pictureData.timeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
        pictureData.metadata = cursor.getString(cursor.getColumnIndex(METADATA));

        // Gson returns null both for a null column and for the stored text "null", so a picture
        // saved without a profile reads back with qualityScore null.
        String qualityScoreJSON = cursor.getString(cursor.getColumnIndex(QUALITY_SCORES));
        QualityThresholdProfile qualityScores = new Gson().fromJson(qualityScoreJSON, QualityThresholdProfile.class);

        pictureData.qualityScore = qualityScores;
        return pictureData;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntity) {
        // The cast throws ClassCastException for any other entity type, so only PictureData may be
        // passed.
        PictureData pictureData = (PictureData) modelEntity;
        ContentValues cv = new ContentValues();
        cv.put("id", pictureData.id);
        cv.put(PROJECT_SESSION_ID, pictureData.projectSessionId);
        cv.put(PICTURE_TASK_ID, pictureData.pictureTaskId);
        cv.put(FILE_NAME, pictureData.fileName);
        cv.put(TIME_STAMP, pictureData.timeStamp);
        cv.put(METADATA, pictureData.metadata);

        // A null qualityScore is written as the text "null" rather than SQL NULL.
        String qualityScoreJSON = new Gson().toJson(pictureData.qualityScore);
        cv.put(QUALITY_SCORES, qualityScoreJSON);
        return cv;
    }
}
