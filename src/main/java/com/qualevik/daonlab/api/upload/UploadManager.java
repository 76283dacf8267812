package com.qualevik.daonlab.api.upload;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.managers.ProjectApiManager;
import com.qualevik.daonlab.api.objects.UploadRequestObject;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.database.managers.DatabaseAccessManager;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.audio_data.AudioData;
import com.qualevik.daonlab.model.audio_data.AudioDataTableDefinition;
import com.qualevik.daonlab.model.landalio_data.LandalioData;
import com.qualevik.daonlab.model.landalio_data.LandalioDataTableDefinition;
import com.qualevik.daonlab.model.document.data.PictureDocumentCaptureData;
import com.qualevik.daonlab.model.document.data.PictureDocumentCaptureDataTableDefinition;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoData;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoDataTableDefinition;
import com.qualevik.daonlab.model.picture_data.PictureData;
import com.qualevik.daonlab.model.picture_data.PictureDataTableDefinition;
import com.qualevik.daonlab.model.picture_doc_data.PictureDocDataTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.video_data.VideoData;
import com.qualevik.daonlab.model.video_data.VideoDataTableDefinition;
import com.qualevik.daonlab.tools.Utils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class UploadManager {
	public static String UPLOAD_MESSAGE = "UploadMessage";
	public static String UPLOAD_RESPONSE_CODE = "ResponseCode";
	public static String UPLOAD_RESPONSE_MSG = "ResponseMsg";

	private Context mContext;

	public UploadManager(Context context) {
		mContext = context;
	}

	/**
	 * Not implemented; always reports that the upload is not ready.
	 * 
	 * @return always false
	 */
	public boolean checkReadyForUpload() {
		return false;
	}

	/**
	 * Deletes the stored files and database records of the given project session, then clears the session
	 * preferences. Does nothing when session data deletion is disabled.
	 *
	 * @param projectSessionId
	 *            id of the uploaded project session
	 * @return always true
	 */
	public static boolean removeUploadedData(String projectSessionId) {
		// When deletion of session data is turned off, nothing is removed, not even the
		// preferences, yet the caller still gets true.
		if (!Utils.deleteSessionData()) {
			return true;
		}

		DBDriver dbDriver = new DBDriver(DaonLabApplication.getApplication());
		String[] whereArgs = { projectSessionId };

		// remove audio data
		String clause = String.format("[%s]=?", "project_session_id");
		List<ModelEntityInterface> dataObjects = dbDriver.getModelEntitiesList(new AudioDataTableDefinition(), clause,
				whereArgs, null, null, null);
		// Files are deleted before their rows so that, if the process stops midway, rows still
		// point at any files left on disk; deleteQuietly ignores files that are already gone.
		if (dataObjects.size() > 0) {
			// The raw-list cast is unchecked; it holds only because the table definition decides
			// which entity type the driver returns.
			for (AudioData data : (List<AudioData>)(List) dataObjects){
				FileUtils.deleteQuietly(new File(data.fileName));
			}
			dbDriver.deleteModelEntity(new AudioDataTableDefinition(), clause, whereArgs);
		}

		// remove video data
		clause = String.format("[%s]=?", "project_session_id");
		dataObjects = dbDriver.getModelEntitiesList(new VideoDataTableDefinition(), clause, whereArgs, null, null, null);
		if (dataObjects.size() > 0) {
			for (VideoData data : (List<VideoData>)(List) dataObjects) {
				FileUtils.deleteQuietly(new File(data.fileName));
			}

			dbDriver.deleteModelEntity(new VideoDataTableDefinition(), clause, whereArgs);
		}

		// remove picture data
		clause = String.format("[%s]=?", "project_session_id");
		dataObjects = dbDriver.getModelEntitiesList(new PictureDataTableDefinition(), clause, whereArgs, null, null,
				null);
		if (dataObjects.size() > 0) {
			for (PictureData data : (List<PictureData>)(List) dataObjects){
				FileUtils.deleteQuietly(new File(data.fileName));
			}
			dbDriver.deleteModelEntity(new PictureDataTableDefinition(), clause, whereArgs);
		}

		// remove flashing video data
		clause = String.format("[%s]=?", "project_session_id");
		dataObjects = dbDriver.getModelEntitiesList(new FlashingVideoDataTableDefinition(), clause, whereArgs, null,
				null, null);
		if (dataObjects.size() > 0) {
			for (FlashingVideoData data : (List<FlashingVideoData>)(List) dataObjects){
				FileUtils.deleteQuietly(new File(data.fileName));
			}
			dbDriver.deleteModelEntity(new FlashingVideoDataTableDefinition(), clause, whereArgs);
		}

		// remove landalio data
		clause = String.format("[%s]=?", "project_session_id");
		dataObjects = dbDriver.getModelEntitiesList(new LandalioDataTableDefinition(), clause, whereArgs, null,
				null, null);
		if (dataObjects.size() > 0) {
			for (LandalioData data : (List<LandalioData>)(List) dataObjects){
				// Landalio rows keep their file path in metadata rather than fileName.
				FileUtils.deleteQuietly(new File(data.metadata));
			}
			dbDriver.deleteModelEntity(new LandalioDataTableDefinition(), clause, whereArgs);
		}

        // remove picDoc data
        clause = String.format("[%s]=?", "project_session_id");
        // Picture-doc rows are deleted without looking for files first, so any files they
        // reference stay on disk.
        dbDriver.deleteModelEntity(new PictureDocDataTableDefinition(), clause, whereArgs);

        // remove documentCapture data
        clause = String.format("[%s]=?", "project_session_id");
        dataObjects = dbDriver.getModelEntitiesList(new PictureDocumentCaptureDataTableDefinition(), clause, whereArgs, null, null, null);
        if (dataObjects.size() > 0) {
            for (PictureDocumentCaptureData data : (List<PictureDocumentCaptureData>)(List) dataObjects){
                FileUtils.deleteQuietly(new File(data.fileName));
            }
            dbDriver.deleteModelEntity(new PictureDocumentCaptureDataTableDefinition(), clause, whereArgs);
        }

		// Clearing the last session id makes isDataForUploadPresent return false until a new
		// session is stored.
		SessionPreferences.removeLastProjectSessionId();
		SessionPreferences.removeStringValueFromPreferences("com.qualevik.daonlab.SESSION_PREFERENCES_KEY",
				"com.qualevik.daonlab.SESSION_METADATA_KEY");

		// The driver is released only on this path; the early return above never opens one.
		dbDriver.releaseResources();
		return true;
	}

	/**
	 * Checks whether there is passed project session data that has not been uploaded yet. It compares the number of
	 * passed sessions known to the server with the number of passed sessions stored locally.
	 * 
	 * @return true if data is available for upload else otherwise
	 */
	public static boolean isDataForUploadPresent() {

		// check if there is session available
		if (SessionPreferences.getLastProjectSessionId().isEmpty()) {
			return false;
		}

		// Retrieve the list of uploaded project sessions from server
		List<UploadRequestObject.ProjectSessionUp> uploadedSessions = ProjectApiManager.getInstance()
				.getPassedProjectSessionsFromServerByProjectId(SessionPreferences.getProjectId());

		// Retrieve the list of completed projects
		DBDriver dbDriver = new DBDriver(DaonLabApplication.getApplication());
		// The driver is released straight after the query so the connection is not held open.
		List<ProjectSession> completedSessions = DatabaseAccessManager.getInstance().getPassedProjectSessions(dbDriver);
		dbDriver.releaseResources();

		// Compare size of both list
		if (uploadedSessions == null || completedSessions == null){
            return true;
        } else {
            // Only the counts are compared, not the ids. For example, 3 local and 3 server
            // sessions give false even if the sets differ.
            return completedSessions.size() != uploadedSessions.size();
        }
	}

	/**
	 * Starts the upload service for data upload
	 *
	 * @param context
	 *            context
	 * @return true if service started successfully else otherwise
	 */
	public static boolean startUploadService(Context context) {
		// Each refusal broadcasts code 0 with a reason on the same UPLOAD_MESSAGE action that
		// UploadService uses, so one receiver can handle both.
		if (!DaonLabApplication.getApplication().isNetworkAvailable()) {
			Intent intent = new Intent(UPLOAD_MESSAGE);
			intent.putExtra(UPLOAD_RESPONSE_CODE, 0);
			intent.putExtra(UPLOAD_RESPONSE_MSG, context.getString(R.string.no_network_connection));
			LocalBroadcastManager.getInstance(DaonLabApplication.getApplication()).sendBroadcast(intent);
			return false;
		}

		// Mobile data is refused only when the wifi-only preference is set.
		if (!DaonLabApplication.getApplication().isWiFiConnected() && SessionPreferences.isWiFiOnly()) {
			Intent intent = new Intent(UPLOAD_MESSAGE);
			intent.putExtra(UPLOAD_RESPONSE_CODE, 0);
			intent.putExtra(UPLOAD_RESPONSE_MSG, context.getString(R.string.upload_only_wifi_message));
			LocalBroadcastManager.getInstance(DaonLabApplication.getApplication()).sendBroadcast(intent);
			return false;
		}

		// The running flag is set here, before the service's onStartCommand runs, so a second call
		// close after the first does not start a second upload of the same session.
		if (!UploadService.mbIsServiceRunning) {
			UploadService.mbIsServiceRunning = true;
			context.startService(new Intent(context, UploadService.class));
		}
		// True is also returned when an upload is already running and no new one was started.
		return true;
	}

	public static boolean isUploadRunning(){
	    return UploadService.mbIsServiceRunning;
    }
}
