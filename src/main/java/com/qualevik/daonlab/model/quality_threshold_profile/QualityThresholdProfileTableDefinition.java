/*
 * Maps QualityThresholdProfile objects to and from rows of one SQLite table that holds only the
 * profile's name, provider and ids. The ProfileValue fields and message lists are not written
 * here.
 */
package com.qualevik.daonlab.model.quality_threshold_profile;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class QualityThresholdProfileTableDefinition implements TableDefinitionInterface {

    public static final String QUALITY_THRES_PROF_TABLE = "quality_threshold_profile";

    public static final String THRES_PROF_ID = "threshold_id";
    /**
     * The task this profile row belongs to; it is part of the row key.
     */
    public static final String TASK_ID = "task_id";
    public static final String PROFILE_NAME = "profile_name";
    public static final String QUALITY_PROVIDER = "quality_provider";

    public static final String QUALITY_THRES_PROF_TABLE_CREATING_SCRIPT = "create table " + QUALITY_THRES_PROF_TABLE + " (" +
            "id" + " text primary key," +
            THRES_PROF_ID + " text," +
            TASK_ID + " text," +
            PROFILE_NAME + " text," +
            QUALITY_PROVIDER + " text" +
            ");";

    /**
     * Drops the whole table, losing every stored profile row.
     */
    public static final String QUALITY_THRES_PROF_TABLE_DELETE_SCRIPT = "DROP TABLE " + QUALITY_THRES_PROF_TABLE;

    @Override
    public String getTableName() {
        return QUALITY_THRES_PROF_TABLE;
    }

    @Override
    public String[] getColumnsName() {
        return new String[]{"id", THRES_PROF_ID, TASK_ID, PROFILE_NAME, QUALITY_PROVIDER};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        QualityThresholdProfile qualThresProf = new QualityThresholdProfile();
        // The composite key is not read back. Both id and thresholdId come from the threshold_id
        // column, which holds the profile's own id.
        qualThresProf.id = cursor.getString(cursor.getColumnIndex(THRES_PROF_ID));
        qualThresProf.thresholdId = cursor.getString(cursor.getColumnIndex(THRES_PROF_ID));
        qualThresProf.taskId = cursor.getString(cursor.getColumnIndex(TASK_ID));
        qualThresProf.profileName = cursor.getString(cursor.getColumnIndex(PROFILE_NAME));
        qualThresProf.qualityProvider = cursor.getString(cursor.getColumnIndex(QUALITY_PROVIDER));

        return qualThresProf;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntity) {
        QualityThresholdProfile qualityThresProf = (QualityThresholdProfile)modelEntity;
        ContentValues values = new ContentValues();
        // The row key joins profile id and task id, so profile "p1" on task "t9" is stored under
        // "p1t9". This lets the same profile have one row per task.
        values.put("id", qualityThresProf.id + qualityThresProf.taskId);
        values.put(THRES_PROF_ID, qualityThresProf.id);
        values.put(TASK_ID, qualityThresProf.taskId);
        values.put(PROFILE_NAME, qualityThresProf.profileName);
        values.put(QUALITY_PROVIDER, qualityThresProf.qualityProvider);

        return values;
    }

    @Override
    public String getColumnId() {
        return "id";
    }
}
