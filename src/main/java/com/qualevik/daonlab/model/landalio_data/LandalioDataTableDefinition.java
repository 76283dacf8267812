/*
 * Maps behavioral data records to and from the landalio_data table. The record's landaLio field is
 * stored under the behavio_sec column, so that field and its column have different names, while
 * every other field matches its column. parseEntity reads the cursor's current row by column name
 * into a new LandalioData, and getContentValues writes one back under the same six names used by
 * the creation script and column array.
 */
package com.qualevik.daonlab.model.landalio_data;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class LandalioDataTableDefinition implements TableDefinitionInterface{

    public final static String LANDALIO_DATA_TABLE               = "landalio_data";

    public final static String PROJECT_SESSION_ID         = "project_session_id";
    public final static String BEHAVIOR_TASK_ID              = "behavior_task_id";
    public final static String TIME_STAMP                 = "time_stamp";
    public final static String BEHAVIO_SEC                  = "behavio_sec";
    public final static String METADATA                   = "metadata";

    /**
     * The id column is the primary key and holds the record's id unchanged; time_stamp is declared
     * with the timestamp type name and the rest as text.
     */
    public final static String LANDALIO_DATA_TABLE_CREATING_SCRIPT =
            "create table " + LANDALIO_DATA_TABLE +
                    " (" + ID + " text primary key," +
                    PROJECT_SESSION_ID + " text," +
                    BEHAVIOR_TASK_ID + " text," +
                    TIME_STAMP + " timestamp," +
                    BEHAVIO_SEC + " text," +
                    METADATA + " text);";

     /**
      * With no IF EXISTS clause, this fails when the table is absent.
      */
     public final static String LANDALIO_DATA_TABLE_DELETE_SCRIPT = "DROP TABLE " + LANDALIO_DATA_TABLE;


    @Override
    public String[] getColumnsName() {
        return new String[]{ID, PROJECT_SESSION_ID, BEHAVIOR_TASK_ID, TIME_STAMP, BEHAVIO_SEC, METADATA};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        LandalioData landalioData = new LandalioData();

        landalioData.id = cursor.getString(cursor.getColumnIndex(ID));
        landalioData.projectSessionId = cursor.getString(cursor.getColumnIndex(PROJECT_SESSION_ID));
        landalioData.behaviorTaskId = cursor.getString(cursor.getColumnIndex(BEHAVIOR_TASK_ID));
        landalioData.timeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
        landalioData.landaLio = cursor.getString(cursor.getColumnIndex(BEHAVIO_SEC));
        landalioData.metadata = cursor.getString(cursor.getColumnIndex(METADATA));

        return landalioData;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntityInterface) {
        // Any entity other than LandalioData makes this cast throw ClassCastException.
        LandalioData data = (LandalioData) modelEntityInterface;

        ContentValues values = new ContentValues();

        values.put(ID, data.id);
        values.put(PROJECT_SESSION_ID, data.projectSessionId);
        values.put(BEHAVIOR_TASK_ID, data.behaviorTaskId);
        values.put(TIME_STAMP, data.timeStamp);
        values.put(BEHAVIO_SEC, data.landaLio);
        values.put(METADATA, data.metadata);

        return values;
    }

    @Override
    public String getColumnId() {
        return ID;
    }

    @Override
    public String getTableName() {
        return LANDALIO_DATA_TABLE;
    }
}
