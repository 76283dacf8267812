/*
 * Maps FlashingVideoData to and from the flashing_video_data SQLite table. The create and drop
 * scripts define and remove the table, getColumnsName supplies the projection for queries,
 * parseEntity builds an entity from the current cursor row, and getContentValues turns an entity
 * into a row to insert or update. Each plain field goes to its own column as a string, while
 * qualityScore is serialized with Gson into the quality_scores text column and parsed back on
 * read.
 */
package com.qualevik.daonlab.model.flashing_video_data;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.google.gson.Gson;

public class FlashingVideoDataTableDefinition implements TableDefinitionInterface {

    public static final String FLASHING_VIDEO_DATA_TABLE = "flashing_video_data";
    /**
     * id is the primary key, so two rows cannot share an id; the eight columns here are exactly
     * the ones getColumnsName lists.
     */
    public static final String FLASHING_VIDEO_DATA_TABLE_CREATING_SCRIPT = "create table " + FLASHING_VIDEO_DATA_TABLE + " (" +
            "id text primary key," +
            "project_session_id text," +
            "flashing_video_task_id text," +
            "file_name text," +
            "time_stamp timestamp," +
            "metadata metadata," +
            "quality_scores text," +
            "sequence text " +
            ");";
    public static final String FLASHING_VIDEO_DATA_TABLE_DELETE_SCRIPT = "DROP TABLE " + FLASHING_VIDEO_DATA_TABLE;

    public static final String PROJECT_SESSION_ID = "project_session_id";
    public static final String FLASHING_VIDEO_TASK_ID = "flashing_video_task_id";
    public static final String FILE_NAME = "file_name";
    public static final String SEQUENCE = "sequence";
    public static final String TIME_STAMP = "time_stamp";
    public static final String METADATA = "metadata";
    public static final String QUALITY_SCORES = "quality_scores";

    @Override
    public String getTableName() {
        return FLASHING_VIDEO_DATA_TABLE;
    }

    @Override
    public String getColumnId() {
        return "id";
    }

    /**
     * A query using this projection gives parseEntity every column it looks up.
     */
    @Override
    public String[] getColumnsName() {
        return new String[]{
                "id",
                PROJECT_SESSION_ID,
                FLASHING_VIDEO_TASK_ID,
                FILE_NAME,
                TIME_STAMP,
                METADATA,
                QUALITY_SCORES,
                SEQUENCE
        };
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        FlashingVideoData flashingVideoData = new FlashingVideoData();
        // Columns are found by name, so their order in the cursor does not matter, but each one
        // must be in the projection for getColumnIndex to find it.
        flashingVideoData.id = cursor.getString(cursor.getColumnIndex("id"));
        flashingVideoData.projectSessionId = cursor.getString(cursor.getColumnIndex(PROJECT_SESSION_ID));
        flashingVideoData.flashingVideoTaskId = cursor.getString(cursor.getColumnIndex(FLASHING_VIDEO_TASK_ID));
        flashingVideoData.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
        flashingVideoData.timeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
        flashingVideoData.metadata = cursor.getString(cursor.getColumnIndex(METADATA));
        flashingVideoData.sequence = cursor.getString(cursor.getColumnIndex(SEQUENCE));

        // Gson returns null both for a null column and for the stored text "null", so a clip saved
        // without a profile comes back with qualityScore null.
        String qualityScoreJSON = cursor.getString(cursor.getColumnIndex(QUALITY_SCORES));
        QualityThresholdProfile qualityScores = new Gson().fromJson(qualityScoreJSON, QualityThresholdProfile.class);
        flashingVideoData.qualityScore = qualityScores;
        return flashingVideoData;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntity) {
        // The cast throws ClassCastException for any other entity type, so this definition must
        // only be given FlashingVideoData.
        FlashingVideoData flashingVideoData = (FlashingVideoData) modelEntity;
        ContentValues cv = new ContentValues();
        cv.put("id", flashingVideoData.id);
        cv.put(PROJECT_SESSION_ID, flashingVideoData.projectSessionId);
        cv.put(FLASHING_VIDEO_TASK_ID, flashingVideoData.flashingVideoTaskId);
        cv.put(FILE_NAME, flashingVideoData.fileName);
        cv.put(TIME_STAMP, flashingVideoData.timeStamp);
        cv.put(METADATA, flashingVideoData.metadata);
        cv.put(SEQUENCE, flashingVideoData.sequence);
        // Gson writes a null qualityScore as the text "null" rather than SQL NULL; parseEntity
        // turns that back into null.
        String qualityScoreJSON = new Gson().toJson(flashingVideoData.qualityScore);
        cv.put(QUALITY_SCORES, qualityScoreJSON);
        return cv;
    }
}
