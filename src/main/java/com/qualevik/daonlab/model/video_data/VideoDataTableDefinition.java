/*
 * Maps VideoData to and from the video_data SQLite table. getContentValues flattens an entity into
 * a row, writing the quality score as a Gson JSON string, and parseEntity rebuilds an entity from
 * a cursor row by column name, parsing that JSON back into a QualityThresholdProfile. Column names
 * are shared constants, so the create script, the column list and both mappings must use the same
 * set.
 */
package com.qualevik.daonlab.model.video_data;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.google.gson.Gson;

/**
 * Video data table definition
 */

public class VideoDataTableDefinition implements TableDefinitionInterface {

    public static final String VIDEO_DATA_TABLE = "video_data";

    public static final String PROJECT_SESSION_ID = "project_session_id";

    public static final String VIDEO_TASK_ID = "video_task_id";

    public static final String FILE_NAME = "file_name";

    public static final String TIME_STAMP = "time_stamp";

    public static final String QUALITY_SCORES = "quality_scores";

    public static final String METADATA = "metadata";

    /**
     * The id column is the text primary key, so each VideoData.id may appear once in the table.
     */
    public static final String VIDEO_DATA_TABLE_CREATING_SCRIPT =
            "create table " + VIDEO_DATA_TABLE + " (" +
                "id" + " text primary key," +
                PROJECT_SESSION_ID + " text," +
                VIDEO_TASK_ID + " text," +
                FILE_NAME + " text," +
                TIME_STAMP + " timestamp," +
                QUALITY_SCORES + " text," +
                METADATA + " metadata" +
            ");";

    /**
     * Lists every column in the create script, in the same order.
     */
    public String[] getColumnsName() {
        return new String[]{
                "id",
                PROJECT_SESSION_ID,
                VIDEO_TASK_ID,
                FILE_NAME,
                TIME_STAMP,
                QUALITY_SCORES,
                METADATA};
    }

    /**
     * Each getColumnIndex call returns -1 when the cursor lacks that column, so the cursor must
     * carry every column listed in getColumnsName.
     */
    @Override
    public ModelEntityInterface parseEntity(Cursor c) {
        VideoData vd = new VideoData();

        vd.id = c.getString(c.getColumnIndex("id"));
        vd.projectSessionId = c.getString(c.getColumnIndex(PROJECT_SESSION_ID));
        vd.videoTaskId = c.getString(c.getColumnIndex(VIDEO_TASK_ID));
        vd.fileName = c.getString(c.getColumnIndex(FILE_NAME));
        vd.timeStamp = c.getString(c.getColumnIndex(TIME_STAMP));
        vd.metadata = c.getString(c.getColumnIndex(METADATA));

        // A stored JSON string "null" or a SQL NULL both make Gson return null, so qualityScore
        // comes back null.
        String qualityScores = c.getString(c.getColumnIndex(QUALITY_SCORES));
        Gson gson = new Gson();

        vd.qualityScore = gson.fromJson(qualityScores, QualityThresholdProfile.class);


        return vd;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface entity) {
        VideoData vd = (VideoData) entity;

        ContentValues cv = new ContentValues();
        cv.put("id", vd.id);
        cv.put(PROJECT_SESSION_ID, vd.projectSessionId);
        cv.put(VIDEO_TASK_ID, vd.videoTaskId);
        cv.put(FILE_NAME, vd.fileName);
        cv.put(TIME_STAMP, vd.timeStamp);
        cv.put(METADATA, vd.metadata);
        // A null qualityScore is written as the text "null", which parseEntity turns back into
        // null.
        cv.put(QUALITY_SCORES, new Gson().toJson(vd.qualityScore));

        return cv;
    }



    /**
     * Tells callers that "id", the primary key, identifies a row.
     */
    @Override
    public String getColumnId() {
        return "id";
    }

    @Override
    public String getTableName() {
        return VIDEO_DATA_TABLE;
    }
}
