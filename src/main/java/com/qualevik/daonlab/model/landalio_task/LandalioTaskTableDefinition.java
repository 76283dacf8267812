/*
 * Maps behavioral tasks to and from the landalio_task table. As with audio tasks, the row key is
 * built from the task id and project task id on write, and parseEntity restores the entity id from
 * behavior_task_id rather than from the key. The provider type is kept as the raw stored string,
 * so parsing never rejects an unknown provider.
 */
package com.qualevik.daonlab.model.landalio_task;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class LandalioTaskTableDefinition  implements TableDefinitionInterface {
    public final static String LANDALIO_TASK_TABLE = "landalio_task";
    public final static String PROJECT_TASK_ID = "project_task_id";
    public final static String BEHAVIOR_TASK_ID = "behavior_task_id";
    public final static String BEHAVIORAL_PROVIDER_TYPE = "behavioral_provider_type";
    public final static String ORDER_NO = "order_no";
    /**
     * Only the id column is the primary key, so behavior_task_id by itself may repeat across
     * project tasks.
     */
    public final static String LANDALIO_TASK_TABLE_CREATING_SCRIPT =
            "create table " + LANDALIO_TASK_TABLE +
                    " (" + ID + " text primary key," +
                    BEHAVIOR_TASK_ID + " text," +
                    PROJECT_TASK_ID + " text," +
                    BEHAVIORAL_PROVIDER_TYPE + " text," +
                    ORDER_NO + " integer);";

    public final static String LANDALIO_TASK_TABLE_DELETE_SCRIPT = "DROP TABLE " + LANDALIO_TASK_TABLE;

    @Override
    public String[] getColumnsName() {
        return new String[]{ID, BEHAVIOR_TASK_ID, PROJECT_TASK_ID, BEHAVIORAL_PROVIDER_TYPE, ORDER_NO};
    }

    @Override
    public ModelEntityInterface parseEntity(Cursor cursor) {
        LandalioTask landalioTask = new LandalioTask();
        landalioTask.id = cursor.getString(cursor.getColumnIndex(BEHAVIOR_TASK_ID));
        landalioTask.projectTaskId = cursor.getString(cursor.getColumnIndex(PROJECT_TASK_ID));
        landalioTask.behavioralProviderType = cursor.getString(cursor.getColumnIndex(BEHAVIORAL_PROVIDER_TYPE));
        landalioTask.orderNo = cursor.getInt(cursor.getColumnIndex(ORDER_NO));
        return landalioTask;
    }

    @Override
    public ContentValues getContentValues(ModelEntityInterface modelEntityInterface) {
        LandalioTask task = (LandalioTask) modelEntityInterface;
        ContentValues values = new ContentValues();
        // row key combines the task id with its project task id
        values.put(ID, task.id + task.projectTaskId);
        // For id "b3" and project task "p1" the key above is "b3p1".
        values.put(BEHAVIOR_TASK_ID, task.id);
        values.put(PROJECT_TASK_ID, task.projectTaskId);
        values.put(BEHAVIORAL_PROVIDER_TYPE, task.behavioralProviderType);
        values.put(ORDER_NO, task.orderNo);
        return values;
    }

    @Override
    public String getColumnId() {
        return ID;
    }

    @Override
    public String getTableName() {
        return LANDALIO_TASK_TABLE;
    }
}
