/*
 * Maps PictureDocTask records to and from the face_doc_task SQLite table. getContentValues
 * flattens a task into columns, storing each boolean as 1 or 0 and building a composite row key.
 * parseEntity rebuilds a task from the cursor's current row by column name. The primary key joins
 * the task id and the project task id, so the same task id can be stored once for each project
 * task.
 */
package com.qualevik.daonlab.model.picture_doc_task;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;

public class PictureDocTaskTableDefinition implements TableDefinitionInterface {

	/**
	 * The table and this column are stored under the "face_doc" strings given here, so queries
	 * must use these constants.
	 */
	public static final String PIC_DOC_TASK_ID = "face_doc_task_id";
	public static final String PROJECT_TASK_ID = "project_task_id";
	public static final String COMMENT = "comment";
	public static final String ACTION = "action";
	public static final String SDK_TYPE = "sdk_type";
	public static final String ACTIVE_NOW = "active_now";
	public static final String ORDER_NO = "order_no";
	public static final String USE_QUALITY = "use_quality";
	public static final String QUALITY_UI = "quality_ui";
	public static final String QUALITY_LIVE_PREVIEW = "quality_live_preview";
	public static final String  QUALITY_PROVIDER = "quality_provider";

	public static final String PIC_DOC_TASK_TABLE = "face_doc_task";

	public static final String PIC_DOC_TASK_TABLE_CREATING_SCRIPT = "create table " + PIC_DOC_TASK_TABLE + " (" 
			+ "id"+ " text primary key,"
			+ PIC_DOC_TASK_ID + " text,"
			+ PROJECT_TASK_ID + " text,"
			+ COMMENT + " text,"
			+ ACTION + " text,"
			+ SDK_TYPE + " text,"
			+ ACTIVE_NOW + " integer,"
			+ USE_QUALITY + " integer,"
			+ QUALITY_UI + " integer,"
			+ QUALITY_LIVE_PREVIEW + " integer,"
			+ QUALITY_PROVIDER + " text,"
			+ ORDER_NO + " integer" + ");";

	public static final String PIC_DOC_TASK_TABLE_DELETE_SCRIPT = "DROP TABLE " + PIC_DOC_TASK_TABLE;

	@Override
	public String getTableName() {
		return PIC_DOC_TASK_TABLE;
	}

	@Override
	public String getColumnId() {
		return "id";
	}

	@Override
	public String[] getColumnsName() {
		// Same columns and order as the create script.
		return new String[] { "id", PIC_DOC_TASK_ID, PROJECT_TASK_ID, COMMENT, ACTION, SDK_TYPE, ACTIVE_NOW, USE_QUALITY, QUALITY_UI, QUALITY_LIVE_PREVIEW, QUALITY_PROVIDER, ORDER_NO };
	}

	@Override
	public ModelEntityInterface parseEntity(Cursor cursor) {
		PictureDocTask pictureDocTask = new PictureDocTask();
		// The id is read from the plain task id column, not from the composite "id" key, so a row
		// keyed "t1p7" comes back with id "t1".
		pictureDocTask.id  = cursor.getString(cursor.getColumnIndex(PIC_DOC_TASK_ID));
		pictureDocTask.projectTaskId = cursor.getString(cursor.getColumnIndex(PROJECT_TASK_ID));
		pictureDocTask.comment = cursor.getString(cursor.getColumnIndex(COMMENT));
		pictureDocTask.action = cursor.getString(cursor.getColumnIndex(ACTION));
		pictureDocTask.sdkType = cursor.getString(cursor.getColumnIndex(SDK_TYPE));
		// Only a stored 1 reads as true; 0 or any other integer reads as false.
		pictureDocTask.activeNow = cursor.getInt(cursor.getColumnIndex(ACTIVE_NOW)) == 1 ? true : false;
		pictureDocTask.orderNo = cursor.getInt(cursor.getColumnIndex(ORDER_NO));
		pictureDocTask.useQuality = cursor.getInt(cursor.getColumnIndex(USE_QUALITY)) == 1 ? true : false;
		pictureDocTask.qualityUI = cursor.getInt(cursor.getColumnIndex(QUALITY_UI)) == 1 ? true : false;
		pictureDocTask.qualityLivePreview = cursor.getInt(cursor.getColumnIndex(QUALITY_LIVE_PREVIEW)) == 1 ? true : false;
		pictureDocTask.qualityProvider = cursor.getString(cursor.getColumnIndex(QUALITY_PROVIDER));

		return pictureDocTask;
	}

	@Override
	public ContentValues getContentValues(ModelEntityInterface object) {
		PictureDocTask faceDocTask = (PictureDocTask) object;

		ContentValues values = new ContentValues();
		// The key is id followed by projectTaskId with no separator, e.g. "t1" and "p7" give
		// "t1p7". The plain id is also kept in its own column so parseEntity can recover it.
		values.put("id", faceDocTask.id+ faceDocTask.projectTaskId);
		values.put(PIC_DOC_TASK_ID, faceDocTask.id);
		values.put(PROJECT_TASK_ID, faceDocTask.projectTaskId);
		values.put(COMMENT, faceDocTask.comment);
		values.put(ACTION, faceDocTask.action);
		values.put(SDK_TYPE, faceDocTask.sdkType);
		// Each boolean becomes 1 or 0 for its integer column, matching parseEntity's comparison
		// with 1.
		values.put(ACTIVE_NOW, faceDocTask.activeNow ? 1: 0);
		values.put(ORDER_NO, faceDocTask.orderNo);
		values.put(USE_QUALITY, faceDocTask.useQuality ? 1: 0);
		values.put(QUALITY_UI, faceDocTask.qualityUI ? 1: 0);
		values.put(QUALITY_LIVE_PREVIEW, faceDocTask.qualityLivePreview ? 1: 0);
		// The provider name is stored, but qualityThresholdProfile is not written to any column.
		values.put(QUALITY_PROVIDER, faceDocTask.qualityProvider);

		return values;
	}

}
