/*
 * Maps audio data records to and from the audio_data table. The creation script, the column array
 * and both mapping methods use the same six column names, so a column added to one must be added
 * to the others. parseEntity reads the cursor's current row into a new AudioData, and
 * getContentValues turns an AudioData back into values keyed by those names.
 */
package com.qualevik.daonlab.model.audio_data;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class AudioDataTableDefinition implements TableDefinitionInterface{

    public static final String AUDIO_DATA_TABLE = "audio_data";

    public final static String PROJECT_SESSION_ID         = "project_session_id";
    public final static String AUDIO_TASK_ID              = "audio_task_id";
    public final static String FILE_NAME                  = "file_name";
    public final static String TIME_STAMP                 = "time_stamp";
    public final static String METADATA                   = "metadata";

    /**
     * The id column is the primary key, so each stored record needs a distinct id; the other
     * columns are declared text except time_stamp and metadata.
     */
    public final static String AUDIO_DATA_TABLE_CREATING_SCRIPT = "create table " +
            AUDIO_DATA_TABLE + " (" + ID + " text primary key," +
            PROJECT_SESSION_ID + " text," +
            AUDIO_TASK_ID + " text," +
            FILE_NAME + " text," +
            TIME_STAMP + " timestamp," +
            METADATA + " metadata);";

    @Override
    public String[] getColumnsName() {
        return new String[]{ID, PROJECT_SESSION_ID, AUDIO_TASK_ID, FILE_NAME, TIME_STAMP, METADATA};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        AudioData audioData = new AudioData();

        audioData.id = cursor.getString(cursor.getColumnIndex(ID));
        audioData.projectSessionId = cursor.getString(cursor.getColumnIndex(PROJECT_SESSION_ID));
        audioData.audioTaskId = cursor.getString(cursor.getColumnIndex(AUDIO_TASK_ID));
        audioData.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
        audioData.timeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
        audioData.metadata = cursor.getString(cursor.getColumnIndex(METADATA));

        return audioData;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntityInterface) {
        // Any entity other than AudioData makes this cast throw ClassCastException.
        AudioData data = (AudioData) modelEntityInterface;

        ContentValues values = new ContentValues();

        // Unlike the task tables, the row key here is the record's own id, unchanged.
        values.put(ID, data.id);
        values.put(PROJECT_SESSION_ID, data.projectSessionId);
        values.put(AUDIO_TASK_ID, data.audioTaskId);
        values.put(FILE_NAME, data.fileName);
        values.put(TIME_STAMP, data.timeStamp);
        values.put(METADATA, data.metadata);

        return values;
    }

    @Override
    public String getColumnId() {
        return ID;
    }

    @Override
    public String getTableName() {
        return AUDIO_DATA_TABLE;
    }
}
