/*
 * Maps ProfileValue objects to and from rows of one SQLite table, keyed by a text id and linked to
 * a threshold profile through its own column. Only the scalar fields are stored, so the score
 * lists stay null on an entity built by parseEntity.
 */
package com.qualevik.daonlab.model.quality_threshold_profile;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class ProfileValueTableDefinition implements TableDefinitionInterface {

    public static final String QUALITY_PROF_TABLE = "quality_profile";

    /**
     * Holds the id of the threshold profile this value belongs to.
     */
    public static final String THRESHOLD_PROF_ID = "threshold_profile_Id";
    public static final String MIN = "min";
    public static final String MAX = "max";
    public static final String THRESHOLD_MAX = "threshold_min";
    public static final String THRESHOLD_MIN = "threshold_max";
    public static final String VISIBLE = "visible";

    public static final String QUALITY_PROF_TABLE_CREATING_SCRIPT = "create table " + QUALITY_PROF_TABLE + " (" +
            "id" + " text primary key," +
            THRESHOLD_PROF_ID + " text," +
            MIN + " float," +
            MAX + " float," +
            THRESHOLD_MIN + " float," +
            THRESHOLD_MAX + " float," +
            VISIBLE + " integer" +
            ");";

    /**
     * Drops the table outright, losing every stored row.
     */
    public static final String QUALITY_PROF_TABLE_DELETE_SCRIPT = "DROP TABLE " + QUALITY_PROF_TABLE;

    @Override
    public String getTableName() {
        return QUALITY_PROF_TABLE;
    }

    @Override
    public String[] getColumnsName() {
        // Column order here need not match the create script, because parseEntity looks up each
        // column by name.
        return new String[]{"id", THRESHOLD_PROF_ID, MIN, MAX, THRESHOLD_MIN, THRESHOLD_MAX, VISIBLE};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        ProfileValue profileVal = new ProfileValue();
        profileVal.id = cursor.getString(cursor.getColumnIndex("id"));
        profileVal.thresholdProfileId = cursor.getString(cursor.getColumnIndex(THRESHOLD_PROF_ID));
        // Floats come back as stored, so an unset value saved with the default -1 reads back as
        // -1.
        profileVal.min = cursor.getFloat(cursor.getColumnIndex(MIN));
        profileVal.max = cursor.getFloat(cursor.getColumnIndex(MAX));
        profileVal.thresholdMin = cursor.getFloat(cursor.getColumnIndex(THRESHOLD_MIN));
        profileVal.thresholdMax = cursor.getFloat(cursor.getColumnIndex(THRESHOLD_MAX));
        // Only a stored 1 reads as true; 0 or any other integer gives false.
        profileVal.visible = cursor.getInt(cursor.getColumnIndex(VISIBLE)) == 1 ? true : false;

        return profileVal;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntity) {
        ProfileValue profileValue = (ProfileValue)modelEntity;
        ContentValues values = new ContentValues();
        values.put("id", profileValue.id);
        values.put(THRESHOLD_PROF_ID, profileValue.thresholdProfileId);
        values.put(MIN, profileValue.min);
        values.put(MAX, profileValue.max);
        values.put(THRESHOLD_MIN, profileValue.thresholdMin);
        values.put(THRESHOLD_MAX, profileValue.thresholdMax);
        // Booleans go in as 1 or 0 because the column is declared integer, which matches the read
        // side.
        values.put(VISIBLE, profileValue.visible ? 1 : 0);

        return values;
    }

    @Override
    public String getColumnId() {
        return "id";
    }
}
