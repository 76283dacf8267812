/*
 * Maps audio tasks to and from the audio_task table. getContentValues builds the row key from two
 * task fields, while parseEntity takes the entity id from the separate audio_task_id column, so a
 * task written and read back keeps its own id. Boolean flags live in integer columns and read back
 * as true only when the stored value is 1. Besides the creation script, the class holds scripts
 * that add the instruction and type columns and drop the table.
 */
package com.qualevik.daonlab.model.audio_task;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class AudioTaskTableDefinition implements TableDefinitionInterface {
    public static final String AUDIO_TASK_TABLE = "audio_task";

    public final static String AUDIO_TASK_ID = "audio_task_id";
    public final static String PROJECT_TASK_ID = "project_task_id";
    public final static String PHRASE = "phrase";
    public final static String PHRASE_ID = "phrase_id";
    public final static String ACTIVE_NOW = "active_now";
    public final static String ORDER_NO = "order_no";

    public final static String INSTRUCTION = "instruction";

    public final static String TYPE = "type";
    public final static String QUALITY_FEEDBACK = "quality_feedback";

    public final static String AUDIO_TASK_TABLE_CREATING_SCRIPT = "create table " + AUDIO_TASK_TABLE + " (" +
            ID + " text primary key," +
            AUDIO_TASK_ID + " text," +
            PROJECT_TASK_ID + " text," +
            PHRASE + " text," +
            INSTRUCTION + " text," +
            PHRASE_ID + " integer," +
            ACTIVE_NOW + " integer," +
            TYPE + " text," +
            QUALITY_FEEDBACK + " integer," +
            ORDER_NO + " integer);";
    /**
     * The creation script already includes this column, so this only suits a table created without
     * it; SQLite reports a duplicate column if the table already has one.
     */
    public final static String ADD_INSTRUCTION_COLUMN = "ALTER TABLE " + AUDIO_TASK_TABLE + " ADD COLUMN " + INSTRUCTION + " TEXT;";
    public final static String ADD_TYPE_COLUMN = "ALTER TABLE " + AUDIO_TASK_TABLE + " ADD COLUMN " + TYPE + " TEXT;";

    public final static String AUDIO_TASK_TABLE_DELETE_SCRIPT = "DROP TABLE " + AUDIO_TASK_TABLE;


    @Override
    public String[] getColumnsName() {
        return new String[]{ID, AUDIO_TASK_ID, PROJECT_TASK_ID, PHRASE, INSTRUCTION, PHRASE_ID, ACTIVE_NOW, TYPE, QUALITY_FEEDBACK, ORDER_NO};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        AudioTask task = new AudioTask();
        // getColumnIndex returns -1 for a column the cursor lacks, so the query must select every
        // column this method reads.
        int idIndex = cursor.getColumnIndex(ID);
        int taskIdIndex = cursor.getColumnIndex(AUDIO_TASK_ID);
        int projectIdIndex = cursor.getColumnIndex(PROJECT_TASK_ID);
        int instructionIndex = cursor.getColumnIndex(INSTRUCTION);
        int phraseIndex = cursor.getColumnIndex(PHRASE);
        int phraseIdIndex = cursor.getColumnIndex(PHRASE_ID);
        int activeNowIndex = cursor.getColumnIndex(ACTIVE_NOW);
        int orederNoIndex = cursor.getColumnIndex(ORDER_NO);

        // the entity id is the task's own id, not the composite row key
        task.id = cursor.getString(taskIdIndex);
        task.projectTaskId = cursor.getString(projectIdIndex);
        task.phrase = cursor.getString(phraseIndex);
        task.instruction = cursor.getString(instructionIndex);
        task.phraseId = cursor.getInt(phraseIdIndex);
        // Any stored value other than 1 gives false.
        task.activeNow = cursor.getInt(activeNowIndex) == 1;
        task.orderNo = cursor.getInt(orederNoIndex);
        task.type = cursor.getString(cursor.getColumnIndex(TYPE));
        task.qualityFeedback = cursor.getInt(cursor.getColumnIndex(QUALITY_FEEDBACK)) == 1;

        return task;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntityInterface) {
        AudioTask audioTask = (AudioTask) modelEntityInterface;

        ContentValues values = new ContentValues();
        // row key combines the task id with its project task id
        values.put(ID, audioTask.id + audioTask.projectTaskId);
        // The plain id is also stored in its own column; for id "a1" and projectTaskId "p9" the
        // key above is "a1p9", so one task id can appear under several project tasks.
        values.put(AUDIO_TASK_ID, audioTask.id);
        values.put(PROJECT_TASK_ID, audioTask.projectTaskId);
        values.put(PHRASE, audioTask.phrase);
        values.put(INSTRUCTION, audioTask.instruction);
        values.put(PHRASE_ID, audioTask.phraseId);
        values.put(ACTIVE_NOW, audioTask.activeNow ? 1 : 0);
        values.put(ORDER_NO, audioTask.orderNo);
        values.put(TYPE, audioTask.type);
        // Stored from the boolean directly; parseEntity reads this column as an integer and treats
        // 1 as true.
        values.put(QUALITY_FEEDBACK, audioTask.qualityFeedback);

        return values;
    }

    @Override
    public String getColumnId() {
        // The key column holds the combined value, not audio_task_id, so lookups by key must use
        // the combined value.
        return ID;
    }

    @Override
    public String getTableName() {
        return AUDIO_TASK_TABLE;
    }
}
