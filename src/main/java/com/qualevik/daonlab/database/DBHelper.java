/*
 * Builds and migrates the app's SQLite schema through Android's SQLiteOpenHelper, which calls
 * onCreate when the database has no schema yet and onUpgrade when the stored version is below
 * DB_VERSION. onCreate issues one create statement per table, and onUpgrade drops and recreates
 * most of the same tables. It uses the private isTablePresent check so that each drop only runs
 * when the table exists. Both paths take the project table's script from ProjectTableDefinition,
 * while every other table's definition is written out in full in both methods. Any column change
 * must therefore be made in both places to keep fresh installs and upgraded installs identical.
 */
package com.qualevik.daonlab.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualevik.daonlab.model.project.ProjectTableDefinition;

/**
 * DataBase Helper class. Description DBHelper is the main class for working
 * with database.
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * File name handed to SQLiteOpenHelper; changing it makes the helper open a different, empty
	 * database rather than migrate the existing one.
	 */
	public static final String DB_NAME = "DaonLabAndroidDb";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file and calls
	 * onUpgrade when the stored one is lower. onUpgrade only acts when oldVersion is below 18, so
	 * raising this to 19 alone would call onUpgrade for an 18 database and change nothing.
	 */
	public static final int DB_VERSION = 18;
	
	/**
	 * Opens the app's standard database with the default cursor factory and the current schema
	 * version.
	 */
	public DBHelper(Context context) {

		this(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * Lets callers choose another file name, cursor factory or version; a null factory means the
	 * platform's default cursors.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		
		super(context, name, factory, version);
	}

	/**
	 * Runs once, when SQLiteOpenHelper finds no existing schema; the platform runs it inside a
	 * transaction, so a failing statement leaves no half-built schema. No table declares foreign
	 * keys; rows refer to each other only through text id columns such as project_task_id and
	 * project_session_id.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Create the required tables in the database
		db.execSQL("create table subject (id text primary key,email text,firstName text,lastName text,gender text,deviceToken text,ageGroup text,skinTone text,glasses integer,accent text,facialHair integer,subjectType text,initialized integer,photo text,mturk_status text,mturk_worker_id text,mturk_code text,mTurk integer);");
		// Shared with onUpgrade, so the project table's columns are defined in one place only.
		db.execSQL(ProjectTableDefinition.PROJECT_TABLE_CREATING_SCRIPT);
		// project_id links each task to its project; DatabaseAccessManager deletes tasks by this
		// column.
		db.execSQL("create table project_task (id text primary key,project_task_name text,project_id text,start_date timestamp,end_date timestamp,frequency text,description text,audio_enabled integer,audio_frequency text,audio_timeout integer,video_enabled integer,videoTimeout integer,videoSize text,flashing_video_enabled integer,flashing_video_timeout integer,flashing_video_size text,behavioralEnabled integer,photoEnabled integer,photoNumber integer,photoTimeout integer,num_of_sessions integer,photo_doc_enabled integer,photo_doc_capture_enabled integer,pause_between_tasks integer,payment_code text);");
		// is_passed is an integer flag that DatabaseAccessManager filters on by comparing it with
		// 1.
		db.execSQL("create table project_session (id text primary key,project_task_id text,subject_id text,date timestamp,calculated_date timestamp,frequency text,device text,device_os text,metadata text,is_passed integer);");
		db.execSQL("create table audio_task (id text primary key,audio_task_id text,project_task_id text,phrase text,instruction text,phrase_id integer,active_now integer,type text,quality_feedback integer,order_no integer);");
		db.execSQL("create table video_task (id text primary key,video_task_id text,project_task_id text,instruction text,duration integer,use_quality integer,quality_ui integer,quality_live_preview integer,quality_provider text,start_position_action text,order_no integer);");
		db.execSQL("create table picture_task (id text primary key,picture_task_id text,project_task_id text,comment text,active_now integer,use_quality integer,quality_ui integer,quality_live_preview integer,quality_provider text,order_no integer);");
		// The column type "metadata" is not a standard SQLite type. SQLite accepts it and gives
		// the column numeric affinity, unlike the text "metadata" column in landalio_data.
		db.execSQL("create table video_data (id text primary key,project_session_id text,video_task_id text,file_name text,time_stamp timestamp,quality_scores text,metadata metadata);");
		db.execSQL("create table picture_data (id text primary key,project_session_id text,picture_task_id text,file_name text,time_stamp timestamp,quality_scores text,metadata metadata);");
		db.execSQL("create table audio_data (id text primary key,project_session_id text,audio_task_id text,file_name text,time_stamp timestamp,metadata metadata);");
		// hours and work_days are stored as text, so any structure inside them is up to the code
		// that writes and parses them.
		db.execSQL("create table project_task_freq (id text primary key,freq_name text,hours text,work_days text);");
		db.execSQL("create table flashing_video_task (id text primary key,video_task_id text,project_task_id text,instruction text,duration integer,brightness integer,durationOfColourSlot integer,numberOfColourSlots integer,sequenceType text,use_quality integer,quality_ui integer,quality_live_preview integer,quality_provider text,order_no integer);");
		db.execSQL("create table flashing_video_data (id text primary key,project_session_id text,flashing_video_task_id text,file_name text,time_stamp timestamp,metadata metadata,quality_scores text,sequence text );");
		db.execSQL("create table quality_profile (id text primary key,threshold_profile_Id text,min float,max float,threshold_max float,threshold_min float,visible integer);");
		db.execSQL("create table quality_threshold_profile (id text primary key,threshold_id text,task_id text,profile_name text,quality_provider text);");
		db.execSQL("create table landalio_task (id text primary key,behavior_task_id text,project_task_id text,behavioral_provider_type text,order_no integer);");
		db.execSQL("create table landalio_data (id text primary key,project_session_id text,behavior_task_id text,time_stamp timestamp,behavio_sec text,metadata text);");
		db.execSQL("create table face_doc_task (id text primary key,face_doc_task_id text,project_task_id text,comment text,action text,sdk_type text,active_now integer,use_quality integer,quality_ui integer,quality_live_preview integer,quality_provider text,order_no integer);");
		db.execSQL("create table picture_doc_data (id text primary key,project_session_id text,picture_doc_task_id text,file_name text,file text,document_type text,time_stamp timestamp,quality_scores text,metadata metadata);");
		db.execSQL("create table picture_document_task (id text primary key,picture_doc_task_id text,project_task_id text,comment text,active_now integer,doc_capture_type text,doc_capture_mode text,doc_camera_type text,doc_flash_type text,doc_rec_type text,order_no integer);");
		// The table name contains a double underscore, and onUpgrade checks and recreates exactly
		// that spelling.
		db.execSQL("create table picture_document__data (id text primary key,project_session_id text,document_task_id text,file_name text,time_stamp timestamp,doc_camera_type text,doc_flash_type text,doc_rec_type text,rect_pt_top integer,rect_pt_bottom integer,rect_pt_left integer,rect_pt_right integer,metadata metadata);");
	}

	/**
	 * Verify if given table is present in in db.
	 *
	 * @param db database instance
	 * @param tableName name of the table to verify
	 *
	 * @return true if table is present in db, false otherwise
	 */
	private boolean isTablePresent(SQLiteDatabase db, String tableName) {

		// The table name is bound as a parameter rather than spliced into the SQL. sqlite_master
		// also holds a row per index, and each table's text primary key gets an automatic index
		// with the same tbl_name, so DISTINCT collapses those rows to one per table.
		final String IS_TABLE_PRESENT_SCRIPT = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";

		boolean result = false;

		Cursor resultSet = db.rawQuery(IS_TABLE_PRESENT_SCRIPT, new String[] {tableName});

		// A null cursor is treated as "not present" instead of failing.
		if (resultSet != null) {

			if (resultSet.getCount() > 0) {
				result = true;
			}
			// The cursor is closed before returning so it does not hold database resources.
			resultSet.close();
		}

		return result;
	}

	/**
	 * Runs inside the platform's upgrade transaction whenever the stored version is lower than the
	 * requested one. Tables that are dropped and recreated here lose all their rows.
	 * project_session, video_data, picture_data, audio_data and project_task_freq are not touched,
	 * so they keep their data and their old column layout.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Every database older than version 18 gets the same full rebuild, whatever its exact old
		// version.
		if (oldVersion < 18) {

			// Dropping only when present lets the same path serve databases whose old version
			// never had this table; an unconditional DROP TABLE would fail on them.
			if (isTablePresent(db, "subject")) {

				final String DROP_SUBJECT_TABLE_SCRIPT = "DROP TABLE subject";

				db.execSQL(DROP_SUBJECT_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "flashing_video_data")) {

				final String DROP_FLASHING_VIDEO_DATA_TABLE_SCRIPT = "DROP TABLE flashing_video_data";

				db.execSQL(DROP_FLASHING_VIDEO_DATA_TABLE_SCRIPT);
			}

			// Recreated straight after its drop, unlike most task tables, which are recreated
			// together further down.
			db.execSQL("create table flashing_video_data (id text primary key,project_session_id text,flashing_video_task_id text,file_name text,time_stamp timestamp,metadata metadata,quality_scores text,sequence text );");

			if (isTablePresent(db, "project_task")) {

				final String DROP_PROJECT_TASK_TABLE_SCRIPT = "DROP TABLE project_task";

				db.execSQL(DROP_PROJECT_TASK_TABLE_SCRIPT);
			}

			db.execSQL("create table project_task (id text primary key,project_task_name text,project_id text,start_date timestamp,end_date timestamp,frequency text,description text,audio_enabled integer,audio_frequency text,audio_timeout integer,video_enabled integer,videoTimeout integer,videoSize text,flashing_video_enabled integer,flashing_video_timeout integer,flashing_video_size text,behavioralEnabled integer,photoEnabled integer,photoNumber integer,photoTimeout integer,num_of_sessions integer,photo_doc_enabled integer,photo_doc_capture_enabled integer,pause_between_tasks integer,payment_code text);");

			// First drop of project, followed directly by a create from the shared script.
			if (isTablePresent(db, "project")) {

				final String DROP_PROJECT_TABLE_SCRIPT = "DROP TABLE project";

				db.execSQL(DROP_PROJECT_TABLE_SCRIPT);
			}

			db.execSQL(ProjectTableDefinition.PROJECT_TABLE_CREATING_SCRIPT);

			// From here to the next recreate block the tables are only dropped; each gets its new
			// definition in the create statements that follow the drops.
			if (isTablePresent(db, "audio_task")) {

				final String DROP_AUDIO_TASK_TABLE_SCRIPT = "DROP TABLE audio_task";

				db.execSQL(DROP_AUDIO_TASK_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "video_task")) {

				final String DROP_VIDEO_TASK_TABLE_SCRIPT = "DROP TABLE video_task";

				db.execSQL(DROP_VIDEO_TASK_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "picture_task")) {

				final String DROP_PICTURE_TASK_TABLE_SCRIPT = "DROP TABLE picture_task";

				db.execSQL(DROP_PICTURE_TASK_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "flashing_video_task")) {

				final String DROP_FLASHING_VIDEO_TASK_TABLE_SCRIPT = "DROP TABLE flashing_video_task";

				db.execSQL(DROP_FLASHING_VIDEO_TASK_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "quality_threshold_profile")) {

				final String DROP_QUALITY_THRESHOLD_PROFILE_TABLE_SCRIPT = "DROP TABLE quality_threshold_profile";

				db.execSQL(DROP_QUALITY_THRESHOLD_PROFILE_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "quality_profile")) {

				final String DROP_QUALITY_PROFILE_TABLE_SCRIPT = "DROP TABLE quality_profile";

				db.execSQL(DROP_QUALITY_PROFILE_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "landalio_task")) {

				final String DROP_LANDALIO_TASK_TABLE_SCRIPT = "DROP TABLE landalio_task";

				db.execSQL(DROP_LANDALIO_TASK_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "landalio_data")) {

				final String DROP_LANDALIO_DATA_TABLE_SCRIPT = "DROP TABLE landalio_data";

				db.execSQL(DROP_LANDALIO_DATA_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "face_doc_task")) {

				final String DROP_FACE_DOC_TASK_TABLE_SCRIPT = "DROP TABLE face_doc_task";

				db.execSQL(DROP_FACE_DOC_TASK_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "picture_doc_data")) {

				final String DROP_PICTURE_DOC_DATA_TABLE_SCRIPT = "DROP TABLE picture_doc_data";

				db.execSQL(DROP_PICTURE_DOC_DATA_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "picture_document_task")) {

				final String DROP_PICTURE_DOCUMENT_TASK_TABLE_SCRIPT =
						"DROP TABLE picture_document_task";

				db.execSQL(DROP_PICTURE_DOCUMENT_TASK_TABLE_SCRIPT);
			}

			if (isTablePresent(db, "picture_document__data")) {

				final String DROP_PICTURE_DOCUMENT_DATA_TABLE_SCRIPT =
						"DROP TABLE picture_document__data";

				db.execSQL(DROP_PICTURE_DOCUMENT_DATA_TABLE_SCRIPT);
			}

			// This drops the project table that was just recreated above, so the table ends up
			// built by the later create call from the same script.
			if (isTablePresent(db, "project")) {

				final String DROP_PROJECT_TABLE_SCRIPT = "DROP TABLE project";

				db.execSQL(DROP_PROJECT_TABLE_SCRIPT);
			}

			// Each create here matches a drop earlier in this method. A create without a matching
			// drop would fail on a database that already has the table. subject is created here
			// even if it was absent before, because its drop above was conditional.
			db.execSQL("create table quality_profile (id text primary key,threshold_profile_Id text,min float,max float,threshold_max float,threshold_min float,visible integer);");
			db.execSQL("create table quality_threshold_profile (id text primary key,threshold_id text,task_id text,profile_name text,quality_provider text);");
			db.execSQL("create table video_task (id text primary key,video_task_id text,project_task_id text,instruction text,duration integer,use_quality integer,quality_ui integer,quality_live_preview integer,quality_provider text,start_position_action text,order_no integer);");
			db.execSQL("create table picture_task (id text primary key,picture_task_id text,project_task_id text,comment text,active_now integer,use_quality integer,quality_ui integer,quality_live_preview integer,quality_provider text,order_no integer);");
			db.execSQL("create table audio_task (id text primary key,audio_task_id text,project_task_id text,phrase text,instruction text,phrase_id integer,active_now integer,type text,quality_feedback integer,order_no integer);");
			db.execSQL("create table flashing_video_task (id text primary key,video_task_id text,project_task_id text,instruction text,duration integer,brightness integer,durationOfColourSlot integer,numberOfColourSlots integer,sequenceType text,use_quality integer,quality_ui integer,quality_live_preview integer,quality_provider text,order_no integer);");
			db.execSQL("create table landalio_task (id text primary key,behavior_task_id text,project_task_id text,behavioral_provider_type text,order_no integer);");
			db.execSQL("create table landalio_data (id text primary key,project_session_id text,behavior_task_id text,time_stamp timestamp,behavio_sec text,metadata text);");
			db.execSQL("create table face_doc_task (id text primary key,face_doc_task_id text,project_task_id text,comment text,action text,sdk_type text,active_now integer,use_quality integer,quality_ui integer,quality_live_preview integer,quality_provider text,order_no integer);");
			db.execSQL(ProjectTableDefinition.PROJECT_TABLE_CREATING_SCRIPT);
			db.execSQL("create table subject (id text primary key,email text,firstName text,lastName text,gender text,deviceToken text,ageGroup text,skinTone text,glasses integer,accent text,facialHair integer,subjectType text,initialized integer,photo text,mturk_status text,mturk_worker_id text,mturk_code text,mTurk integer);");
			db.execSQL("create table picture_doc_data (id text primary key,project_session_id text,picture_doc_task_id text,file_name text,file text,document_type text,time_stamp timestamp,quality_scores text,metadata metadata);");
			db.execSQL("create table picture_document_task (id text primary key,picture_doc_task_id text,project_task_id text,comment text,active_now integer,doc_capture_type text,doc_capture_mode text,doc_camera_type text,doc_flash_type text,doc_rec_type text,order_no integer);");
			db.execSQL("create table picture_document__data (id text primary key,project_session_id text,document_task_id text,file_name text,time_stamp timestamp,doc_camera_type text,doc_flash_type text,doc_rec_type text,rect_pt_top integer,rect_pt_bottom integer,rect_pt_left integer,rect_pt_right integer,metadata metadata);");
		}
	}
}
