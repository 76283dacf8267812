/*
 * Wraps one SQLite database from DBHelper behind generic insert, update, delete, query and count
 * calls that take a TableDefinitionInterface. That definition supplies the table name, the id
 * column, the column list, the ContentValues for an entity and the parsing of a cursor row back
 * into an entity. Most writes run inside their own transaction and first check existence through
 * getModelEntityById, which reads through getModelEntitiesList. Both query methods keep their
 * cursor in the shared mCursor field. Failures are mostly logged and turned into 0, false, null or
 * an empty list rather than thrown.
 */
package com.qualevik.daonlab.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;
import com.qualevik.daonlab.model.audio_task.AudioTaskTableDefinition;
import com.qualevik.daonlab.model.picture_task.PictureTaskTableDefinition;
import com.qualevik.daonlab.model.project.ProjectTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.model.project_task.ProjectTaskTableDefinition;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
import com.qualevik.daonlab.model.video_task.VideoTaskTableDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * DBDriver
 * A class that performs basic DB actions on DBHelper tables.
 *
 */

public class DBDriver {

    /**
     * Tag for Log.d and for some error messages from this class.
     */
    private static final String LOG_TAG = "DBDriver";

    /**
     * Holds the cursor of the query in progress; getModelEntitiesList and getDistinctForColumn
     * both assign and close it.
     */
    private Cursor mCursor = null;
    private DBHelper mDBHelper = null;
    /**
     * Opened once in the constructor and used by every operation until releaseResources closes the
     * helper.
     */
    private SQLiteDatabase mSqlDB = null;
    private ContentValues mContentValues = null;

    /**
     * Constructor
     * @param context we get when we want to use the DBDriver
     */

    public DBDriver(Context context) {
        mDBHelper = new DBHelper(context);
        mContentValues = new ContentValues();
        // If a writable database cannot be opened, the driver falls back to a readable one, so
        // later writes may then fail and be logged by the catch blocks.
        try {
            mSqlDB = mDBHelper.getWritableDatabase();
        } catch (SQLException e) {
            mSqlDB = mDBHelper.getReadableDatabase();
        }
    }

    /**
     * Closes the helper and with it the open database; the null check only matters if the
     * constructor did not finish.
     */
    public void releaseResources() {
        if (mDBHelper != null) {
            mDBHelper.close();
        }
    }

    /**
     * Empties the listed tables without dropping them; "project" is spared unless clearProjects is
     * true. Every delete is in one try block, so an exception from any table skips the tables
     * after it.
     */
    public void clearDB(boolean clearProjects) {
        Log.d(LOG_TAG, "clearDB()");
        try {
            // A null where clause makes SQLiteDatabase.delete remove all rows and return how many
            // were removed.
            int r = mSqlDB.delete("subject", null, null);
            Log.d(LOG_TAG, String.format("clearDB() - Method [deletedRowsCount(%s) = %d]", "subject", r));
            if (clearProjects) {
                r = mSqlDB.delete("project", null, null);
                Log.d(LOG_TAG, String.format("clearDB() - Method [deletedRowsCount(%s) = %d]", "project", r));
            }
            r = mSqlDB.delete("project_task", null, null);
            Log.d(LOG_TAG, String.format("clearDB() - Method [deletedRowsCount(%s) = %d]", "project_task", r));
            mSqlDB.delete("project_session", null, null);
            mSqlDB.delete("audio_task", null, null);
            mSqlDB.delete("video_task", null, null);
            mSqlDB.delete("picture_task", null, null);
            mSqlDB.delete("video_data", null, null);
            mSqlDB.delete("picture_data", null, null);
            mSqlDB.delete("audio_data", null, null);
            mSqlDB.delete("project_task_freq", null, null);
            mSqlDB.delete("flashing_video_task", null , null);
            mSqlDB.delete("flashing_video_data", null, null);
            mSqlDB.delete("landalio_data"
                          , null, null);
            mSqlDB.delete("landalio_task"
                    , null, null);
            mSqlDB.delete("picture_doc_data", null, null);
            mSqlDB.delete("face_doc_task", null, null);
            mSqlDB.delete("picture_document_task", null, null);
            mSqlDB.delete("picture_document__data", null, null);

        } catch (Exception e) {
            Log.d(LOG_TAG, "clearDB() - Exception");
            Log.d(LOG_TAG, e.toString());
        }
    }

    /**
     * Debug dump that logs the toString of each listed table's full entity list under its own tag.
     */
    public void printDB() {
        try {
            Log.d("projectsList", getModelEntitiesList(new ProjectTableDefinition()).toString());
            Log.d("projectTaskList", getModelEntitiesList(new ProjectTaskTableDefinition()).toString());
            Log.d("projectSessionsList", getModelEntitiesList(new ProjectSessionTableDefinition()).toString());
            Log.d("subjectList", getModelEntitiesList(new SubjectTableDefinition()).toString());
            Log.d("audioList", getModelEntitiesList(new AudioTaskTableDefinition()).toString());
            Log.d("videoList", getModelEntitiesList(new VideoTaskTableDefinition()).toString());
            Log.d("pictureList", getModelEntitiesList(new PictureTaskTableDefinition()).toString());

        } catch (Exception e) {
            Log.d(LOG_TAG, "printDB() - Exception");
            Log.d(LOG_TAG, e.toString());
        }
    }

    /**
     * Updates an entity in the DB.
     * @param: mei ModelEntityInterface  Object with parsed code.

     */
    public int updateModelEntity(TableDefinitionInterface tableDefinition, ModelEntityInterface mei) {

        // Stays 0 when the entity is missing or when the update throws.
        int rowsAffected = 0;
        if (mei == null)
            return 0;
        // An update needs an existing row; the lookup matches on the definition's id column
        // against mei.getStringId().
        if (getModelEntityById(tableDefinition, mei.getStringId()) == null) {
            Log.e("LOG_TAG", "insertModelEntity: Object with id = " + mei.getStringId() + " does not exists");
            return 0;
        }

        ContentValues cv = tableDefinition.getContentValues(mei);


        try {
            mSqlDB.beginTransaction();

            // Square brackets quote the id column name for SQLite; the id is bound through "?"
            // rather than pasted into the SQL.
            String whereClause = String.format("[%s]=?", tableDefinition.getColumnId());
            String[] args = {mei.getStringId()};

                rowsAffected = mSqlDB.update(tableDefinition.getTableName(), cv,whereClause,args);

            // Without this call, endTransaction in the finally block rolls the update back.
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(LOG_TAG, "updateModelEntity() - Exception");
            Log.d(LOG_TAG, e.toString());
        } finally {
            mSqlDB.endTransaction();
            cv.clear();
        }
        return rowsAffected;
    }

    /**
     * Updates every entity in one transaction, so an exception rolls back the whole batch. The
     * return value is the row count from the last entity's update only; with ids "a" then "b"
     * where only "a" exists, the result is 0. No existence check is made here.
     */
    public int updateModelEntityList(TableDefinitionInterface tableDefinition, List<ModelEntityInterface> modelEntityList) {
        int rowsAffected = 0;

        if (modelEntityList == null || modelEntityList.isEmpty())
            return 0;

        ContentValues cv = null;

        try {
            mSqlDB.beginTransaction();

            String whereClause = String.format("[%s]=?", tableDefinition.getColumnId());

            for (ModelEntityInterface mei : modelEntityList) {
                // Each entity gets a fresh ContentValues from the definition; only the last one is
                // cleared in the finally block.
                cv = tableDefinition.getContentValues(mei);
                String[] args = {mei.getStringId()};
                rowsAffected=mSqlDB.update(tableDefinition.getTableName(), cv,whereClause,args);
            }
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(LOG_TAG, "updateModelEntity() - Exception");
            Log.d(LOG_TAG, e.toString());
        } finally {
            mSqlDB.endTransaction();
            if (cv != null)
                cv.clear();
        }
        return rowsAffected;
    }

    /**
     * Inserts or updates an entity in the DB.
     * @param: tableDefinition of table to be inserted in.
     * @param: mei ModelEntityInterface  Object with parsed code.
     * @return true if succeeded to insert.
     */
    public boolean insertOrUpdate(TableDefinitionInterface tableDefinition, ModelEntityInterface mei) {

        // Insert is tried first. It returns false both when the id already exists and when the
        // insert fails, and either way the update is tried next. Example: an entity whose id is
        // stored gives insert false, then update affects 1 row, so the result is true.
        boolean result = insertModelEntity(tableDefinition, mei);

        if (!result) {
            // Success on this path means exactly one row matched the id.
            result = updateModelEntity(tableDefinition, mei) == 1;
        }

        return result;

    }

    /**
     * Inserts an entity in the DB.
     * @param: tableDefinition of table to be inserted in.
     * @param: mei ModelEntityInterface  Object with parsed code.
     * @return true if succeeded to insert.
     */
    public boolean insertModelEntity(TableDefinitionInterface tableDefinition, ModelEntityInterface mei) {
        // Refuses null and ids already present, so this never overwrites an existing row.
        if (mei == null)
            return false;
        if (getModelEntityById(tableDefinition, mei.getStringId()) != null) {
            Log.e("LOG_TAG", "insertModelEntity: Object with id = " + mei.getStringId() + " already exists");
            return false;
        }

        long rowId = 0;

        ContentValues cv = tableDefinition.getContentValues(mei);
        try {
            mSqlDB.beginTransaction();
            // SQLiteDatabase.insert returns -1 on a failed insert instead of throwing, which the
            // final check turns into false.
            rowId = mSqlDB.insert(tableDefinition.getTableName(), null, cv);
            mSqlDB.setTransactionSuccessful();

        } catch (Exception e) {
            Log.d(LOG_TAG, "insertModelEntity() - Exception");
            Log.d(LOG_TAG, e.toString());
            // The finally block still runs, ending the transaction and clearing the values, before
            // false is returned.
            return false;
        } finally {
            mSqlDB.endTransaction();
            cv.clear();
        }
        return rowId != -1;
    }

    /**
     * Inserts an entity list in the DB.
     * @param: tableDefinition of table to be inserted in.
     * @param: modelEntityList ModelEntityInterface Objects with parsed code.
     * @return true if succeded to insert.
     */
    public boolean insertModelEntityList(TableDefinitionInterface tableDefinition, List<ModelEntityInterface> modelEntityList) {
        // All rows are inserted in one transaction with no per-entity existence check. A null list
        // throws inside the try, which is caught and ends in false.
        try {
            mSqlDB.beginTransaction();
            // Becomes false once any insert returns -1; for an empty list it stays true.
            boolean allRowsEmpty = true;
            for (ModelEntityInterface mei : modelEntityList) {

                ContentValues cv = tableDefinition.getContentValues(mei);
                long rowId = mSqlDB.insert(tableDefinition.getTableName(), null, cv);
                cv.clear();
                allRowsEmpty = allRowsEmpty && rowId != -1;
            }

            mSqlDB.setTransactionSuccessful();
            // Returning here still runs the finally block, which commits because
            // setTransactionSuccessful was called.
            return allRowsEmpty;
        } catch (Exception e) {
            Log.d(LOG_TAG, "insertModelEntity() - Exception");
            Log.d(LOG_TAG, e.toString());
        } finally {
            mSqlDB.endTransaction();
        }
        return false;
    }

    /**
     * Searches in given table for an object with the id equals to given one.
     * @param tableDefinition Tables definition from which to return all data
     * @param id the id of the object we want
     */
    public ModelEntityInterface getModelEntityById(TableDefinitionInterface tableDefinition, String id) {
        // Stays empty when the query fails, so errors and no match both give null.
        List<ModelEntityInterface> entityList = new ArrayList<>();

        try {
            entityList = getModelEntitiesList(tableDefinition, String.format("[%s]=?",tableDefinition.getColumnId()), new String[]{id}, null, null, null);
        } catch (Exception e) {
            Log.d(LOG_TAG, "getModelEntityById() - Exception");
            Log.d(LOG_TAG, e.toString());
        }

        // When several rows share the id, the first row the cursor returned wins.
        return entityList.isEmpty() ? null : entityList.get(0);
    }

    /**
     * Passes true as the first query argument, so SQLite returns only distinct rows over the
     * definition's columns, with groupBy applied and no limit.
     */
    public List<ModelEntityInterface> getDistinctForColumn(TableDefinitionInterface tableDefinition,String selection, String[] selectionArgs, String groupBy) {
        List<ModelEntityInterface> entityList = new ArrayList<>();
        try {
            mCursor = mSqlDB.query(true,tableDefinition.getTableName(),tableDefinition.getColumnsName(), selection, selectionArgs, groupBy, null, null, null);
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    entityList.add(tableDefinition.parseEntity(mCursor));
                } while (mCursor.moveToNext());
                // Closing here and again in the finally block is harmless; the finally block
                // covers the exception path.
                mCursor.close();
            } else{
                Log.d(LOG_TAG, "getDistinctForColumn() - Cursor is Empty");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "getDistinctForColumn() - Exception");
            Log.d(LOG_TAG, e.toString());
        } finally {
            if (mCursor!=null) mCursor.close();
        }
        return entityList;
    }

    /**
     * Returns list of objects from DB table.
     * @param tableDefinition Tables definition from which to return all data
     */
    public List<ModelEntityInterface> getModelEntitiesList(TableDefinitionInterface tableDefinition) {
        // Null for every filter and ordering argument selects every row of the table in the order
        // SQLite returns them.
        List<ModelEntityInterface> entityList = getModelEntitiesList(tableDefinition, null, null, null, null, null);
        return entityList;
    }

    /**
     * Returns number of objects (according to special restrictions) actually we can find in the database
     * @param tableDefinition Tables definition from which to return all data
     * @return number of matching objects
     */
    public int getModelEntitiesSize(TableDefinitionInterface tableDefinition, String selection,
                                    String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Builds and parses the full matching list just to count it; getNumOfRows counts in SQL
        // instead.
        return getModelEntitiesList(tableDefinition, selection, selectionArgs, groupBy, having, orderBy).size();
    }

    /**
     * @param tableDefinition Tables definition from which to return all data
     * @return List<ModelEntityInterface>
     */
    public List<ModelEntityInterface> getModelEntitiesList(TableDefinitionInterface tableDefinition, String selection,
                                                            String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<ModelEntityInterface> entityList = new ArrayList<>();

        try {
            mCursor = mSqlDB.query(tableDefinition.getTableName(),
                    tableDefinition.getColumnsName(), selection, selectionArgs, groupBy, having, orderBy);

            // moveToFirst is false for an empty result, which leaves the list empty.
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    entityList.add(tableDefinition.parseEntity(mCursor));
                } while (mCursor.moveToNext());
                mCursor.close();
            } else{
                Log.d(LOG_TAG, "getModelEntitiesList() - Cursor is Empty");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "getModelEntitiesList() - Exception");
            Log.d(LOG_TAG, e.toString());
        } finally {
            // Ensures the shared cursor is closed even when parseEntity throws midway through the
            // rows.
            if (mCursor!=null) mCursor.close();

        }
        return entityList;
    }

    /**
     * Returns true if deleted successfully
     * @param tableDefinition Tables definition from which to delete the entity
     * @param mei entity to delete
     * @return true if exactly one row was deleted
     */
    public boolean deleteModelEntityById(TableDefinitionInterface tableDefinition, ModelEntityInterface mei) {
        // Null entity or an id not in the table returns false without touching the database.
        if (mei == null)
            return false;
        if (getModelEntityById(tableDefinition, mei.getStringId()) == null) {
            Log.e("LOG_TAG", "deleteModelEntityById: Object with id = " + mei.getStringId() + " does not exists");
            return false;
        }
        long rowsDeleted = deleteModelEntity(tableDefinition, String.format("[%s]=?", tableDefinition.getColumnId()),
                new String[] {mei.getStringId()});
        // A count other than one, such as 0 after an exception, is reported as failure.
        return rowsDeleted == 1;
    }

    /**
     * Delete all entries by given WHERE clause
     * @param tableDefinition Tables definition from which to delete all entries
     * @param whereClause Where clause tp select rows
     * @param whereArgs Where arguments to fill place holders
     */
    public long deleteModelEntity(TableDefinitionInterface tableDefinition, String whereClause, String[] whereArgs) {
        // Refuses a missing clause or missing arguments and returns 0, so this method cannot empty
        // a whole table.
        if (whereClause == null || whereClause.isEmpty() || whereArgs == null || whereArgs.length == 0)
            return 0;
        long rowsDeleted = 0;

        try {
            mSqlDB.beginTransaction();
            rowsDeleted = mSqlDB.delete(tableDefinition.getTableName(), whereClause, whereArgs);
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(LOG_TAG, "deleteModelEntity() - Exception");
            Log.d(LOG_TAG, e.toString());
        } finally {
            mSqlDB.endTransaction();
        }
        return rowsDeleted;
    }

    /**
     * An empty where clause makes SQLiteDatabase.delete omit the WHERE part, so every row is
     * removed; the row count is returned, or 0 after an exception.
     */
    public long deleteAllDataFromTable(TableDefinitionInterface tableDefinition) {
        long rowsDeleted = 0;
        try {
            mSqlDB.beginTransaction();
            rowsDeleted = mSqlDB.delete(tableDefinition.getTableName(), "", null);
            mSqlDB.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(LOG_TAG, "deleteModelEntity() - Exception");
            Log.d(LOG_TAG, e.toString());
        } finally {
            mSqlDB.endTransaction();
        }
        return rowsDeleted;
    }

    public long getNumOfRows(TableDefinitionInterface tableDefinition, String whereClause, String[] whereArgs) {
        // Counts with SELECT COUNT(*) in SQLite; a null where clause counts all rows. Unlike the
        // other methods, nothing here catches SQL errors, so they reach the caller.
        long queryNumEntries = DatabaseUtils.queryNumEntries(mSqlDB, tableDefinition.getTableName(), whereClause, whereArgs);
        return queryNumEntries;
    }

}
