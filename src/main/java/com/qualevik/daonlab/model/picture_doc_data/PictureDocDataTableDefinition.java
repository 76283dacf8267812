/*
 * Maps PictureDocData records to and from the picture_doc_data SQLite table. The create and drop
 * scripts define the schema, and getColumnsName lists the same columns. parseEntity turns the
 * cursor's current row into a record, and getContentValues builds the reverse column map for
 * insert or update. Each scalar field maps to one column under the same key. Only the quality
 * profile is converted, through Gson to and from JSON text.
 */
package com.qualevik.daonlab.model.picture_doc_data;

import android.content.ContentValues;
import android.database.Cursor;

import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.TableDefinitionInterface;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.google.gson.Gson;

public class PictureDocDataTableDefinition implements TableDefinitionInterface {
	
	public static final String PROJECT_SESSION_ID = "project_session_id";
	public static final String PICTURE_DOC_TASK_ID = "picture_doc_task_id";
	public static final String FILE_NAME = "file_name";
	public static final String FILE = "file";
	public static final String DOCUMENT_TYPE = "document_type";
	public static final String TIME_STAMP = "time_stamp";
	public static final String QUALITY_SCORES = "quality_scores";
	public static final String METADATA = "metadata";

	public static final String PICTURE_DOC_DATA_TABLE = "picture_doc_data";

	/**
	 * The "id" key holds the record id exactly as given, with no composite key. The quality scores
	 * column is text because it holds serialized JSON.
	 */
	public static final String PIC_DOC_DATA_TABLE_CREATING_SCRIPT = "create table " + PICTURE_DOC_DATA_TABLE + " ("
			+ "id" + " text primary key," 
			+ PROJECT_SESSION_ID + " text,"
			+ PICTURE_DOC_TASK_ID + " text,"
			+ FILE_NAME + " text,"
			+ FILE + " text,"
			+ DOCUMENT_TYPE + " text,"
			+ TIME_STAMP + " timestamp,"
			+ QUALITY_SCORES + " text,"
			+ METADATA + " metadata);";


	public static final String PIC_DOC_DATA_TABLE_DELETE_SCRIPT = "DROP TABLE " + PICTURE_DOC_DATA_TABLE;

	@Override
	public String getTableName() {
		return PICTURE_DOC_DATA_TABLE;
	}

	@Override
	public String getColumnId() {
		return "id";
	}

	@Override
	public String[] getColumnsName() {
		// Same columns and order as the create script; "id" is written literally, as getColumnId
		// returns it.
		return new String[] { "id", PROJECT_SESSION_ID, PICTURE_DOC_TASK_ID, FILE_NAME, FILE, DOCUMENT_TYPE, TIME_STAMP, QUALITY_SCORES, METADATA };
	}

	@Override
	public ModelEntityInterface parseEntity(Cursor cursor) {
		PictureDocData pictureDocData = new PictureDocData();
		pictureDocData.id = cursor.getString(cursor.getColumnIndex("id"));
		pictureDocData.projectSessionId = cursor.getString(cursor.getColumnIndex(PROJECT_SESSION_ID));
		pictureDocData.pictureDocTaskId = cursor.getString(cursor.getColumnIndex(PICTURE_DOC_TASK_ID));
		pictureDocData.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
		pictureDocData.file = cursor.getString(cursor.getColumnIndex(FILE));
		pictureDocData.documentType = cursor.getString(cursor.getColumnIndex(DOCUMENT_TYPE));
		pictureDocData.timeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP));
		pictureDocData.metadata = cursor.getString(cursor.getColumnIndex(METADATA));

		String jsonScores = cursor.getString(cursor.getColumnIndex(QUALITY_SCORES));
		Gson gson = new Gson();
		// A row saved with a null qualityScore holds the text "null", which Gson parses back to
		// null, so the record round-trips without a profile.
		QualityThresholdProfile qualityThresholdProfile = gson.fromJson(jsonScores, QualityThresholdProfile.class);
		pictureDocData.qualityScore = qualityThresholdProfile;

		return pictureDocData;
	}

	@Override
	public ContentValues getContentValues(ModelEntityInterface object) {
		// Any other entity type makes this cast throw ClassCastException.
		PictureDocData pictureDocData = (PictureDocData) object;

		ContentValues values = new ContentValues();
		values.put("id", pictureDocData.id);
		values.put(PROJECT_SESSION_ID, pictureDocData.projectSessionId);
		values.put(PICTURE_DOC_TASK_ID, pictureDocData.pictureDocTaskId);
		values.put(FILE_NAME, pictureDocData.fileName);
		values.put(FILE, pictureDocData.file);
		values.put(DOCUMENT_TYPE, pictureDocData.documentType);
		values.put(TIME_STAMP, pictureDocData.timeStamp);
		values.put(METADATA, pictureDocData.metadata);

		Gson gson = new Gson();
		// Gson writes a null profile as "null" rather than skipping the column, which is what lets
		// parseEntity restore null.
		String jsonScores = gson.toJson(pictureDocData.qualityScore);
		values.put(QUALITY_SCORES, jsonScores);

		return values;
	}

}
