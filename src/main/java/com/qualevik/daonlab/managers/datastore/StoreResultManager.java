/*
 * Exports one capture session to public external storage as JSON files plus copies of the captured
 * media, then marks that session as passed. storeProjectData loads the project, session and
 * subject from SessionPreferences ids and the database, keeps them in fields, and writes the
 * project with its task tree and its one subject as a single JSON file. buildCaptureData then
 * reads seven capture-data tables filtered by session id. For each row it builds a store record,
 * names it through buildFileName, fills subject and device fields through buildGeneralData, and
 * writes it into a subfolder for that kind. The helpers read the fields set earlier, so they only
 * work once storeProjectData has loaded them.
 */
package com.qualevik.daonlab.managers.datastore;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.audio_data.AudioData;
import com.qualevik.daonlab.model.audio_data.AudioDataTableDefinition;
import com.qualevik.daonlab.model.audio_task.AudioTask;
import com.qualevik.daonlab.model.audio_task.AudioTaskTableDefinition;
import com.qualevik.daonlab.model.landalio_data.LandalioData;
import com.qualevik.daonlab.model.landalio_data.LandalioDataTableDefinition;
import com.qualevik.daonlab.model.landalio_task.LandalioTask;
import com.qualevik.daonlab.model.landalio_task.LandalioTaskTableDefinition;
import com.qualevik.daonlab.model.document.RecordingType;
import com.qualevik.daonlab.model.document.data.PictureDocumentCaptureData;
import com.qualevik.daonlab.model.document.data.PictureDocumentCaptureDataTableDefinition;
import com.qualevik.daonlab.model.document.task.PictureDocumentCaptureTask;
import com.qualevik.daonlab.model.document.task.PictureDocumentCaptureTaskTableDefinition;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoData;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoDataTableDefinition;
import com.qualevik.daonlab.model.flashing_video_task.FlashingVideoTask;
import com.qualevik.daonlab.model.flashing_video_task.FlashingVideoTaskTableDefinition;
import com.qualevik.daonlab.model.picture_data.PictureData;
import com.qualevik.daonlab.model.picture_data.PictureDataTableDefinition;
import com.qualevik.daonlab.model.picture_doc_data.PictureDocData;
import com.qualevik.daonlab.model.picture_doc_data.PictureDocDataTableDefinition;
import com.qualevik.daonlab.model.picture_doc_task.PictureDocTask;
import com.qualevik.daonlab.model.picture_doc_task.PictureDocTaskTableDefinition;
import com.qualevik.daonlab.model.picture_task.PictureTask;
import com.qualevik.daonlab.model.picture_task.PictureTaskTableDefinition;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project.ProjectTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.project_task.ProjectTaskTableDefinition;
import com.qualevik.daonlab.model.store_data.AudioStore;
import com.qualevik.daonlab.model.store_data.BehavioralStore;
import com.qualevik.daonlab.model.store_data.FlashingVideoStore;
import com.qualevik.daonlab.model.store_data.PictureDocStore;
import com.qualevik.daonlab.model.store_data.PictureDocumentCaptureStore;
import com.qualevik.daonlab.model.store_data.PictureStore;
import com.qualevik.daonlab.model.store_data.StoreData;
import com.qualevik.daonlab.model.store_data.VideoStore;
import com.qualevik.daonlab.model.subject.Subject;
import com.qualevik.daonlab.model.subject.SubjectTableDefinition;
import com.qualevik.daonlab.model.video_data.VideoData;
import com.qualevik.daonlab.model.video_data.VideoDataTableDefinition;
import com.qualevik.daonlab.model.video_task.VideoTask;
import com.qualevik.daonlab.model.video_task.VideoTaskTableDefinition;
import com.qualevik.daonlab.tools.ImageUtils;
import com.qualevik.daonlab.tools.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds per-export state in fields, so two overlapping storeProjectData calls on one instance
 * would overwrite each other's subject, project and session.
 */
public class StoreResultManager {
    /**
     * Used to build the DBDriver and, later, to read behavior metadata through Utils.readFromFile.
     */
    private Context context;
    private DBDriver dbDriver;
    /**
     * Set by storeProjectData and read by buildFileName and buildGeneralData. It is null until the
     * first export loads it.
     */
    private Subject subject;
    private Project project;
    /**
     * Kept as a field because buildCaptureData needs its projectTaskId to build task lookup ids.
     */
    private ProjectSession prSession;

    /**
     * Only opens the database driver. No export state is loaded until storeProjectData runs.
     */
    public StoreResultManager(Context context) {
        this.context = context;
        dbDriver = new DBDriver(context);
    }

    /**
     * Returns true only when the project JSON, the subject folder and every capture block were
     * written. It returns false on an empty project or session id, a missing session row, an empty
     * subject id, or a folder or JSON write failure. The session is updated and the pay index
     * promoted only on success.
     */
    public boolean storeProjectData(String projectSessionId) {
        // The project id comes from preferences, not from the session row, so both must refer to
        // the same project for the export to make sense.
        String projectId = SessionPreferences.getProjectId();
        if (projectId.isEmpty() || projectSessionId.isEmpty())
            return false;

        // The session must exist before anything is written. A missing row returns false with no
        // files created.
        prSession = (ProjectSession) dbDriver.getModelEntityById(new ProjectSessionTableDefinition(), projectSessionId);
        if (prSession == null)
            return false;

        project = (Project) dbDriver.getModelEntityById(new ProjectTableDefinition(), projectId);
        // Fetched with no selection, so its contents depend on DBDriver. Each task then has its
        // child task lists attached below, so the project JSON carries the whole task tree.
        List<ModelEntityInterface> projectTaskList = dbDriver.getModelEntitiesList(new ProjectTaskTableDefinition());
        // Unchecked cast through List<?>: the rows are treated as ProjectTask because they come
        // from the project task table.
        for (ProjectTask task : (List<ProjectTask>) (List<?>) projectTaskList) {
            task.videoTasks = getVideoTasksByProjectTaskId(task.id);
            task.audioTasks = getAudioTasksByProjectTaskId(task.id);
            task.pictureTasks = getPictureTasksByProjectTaskId(task.id);
            task.flashingVideoTasks = getFlashingVideosByProjectTaskId(task.id);
            task.behavioralTasks = getBehaviorTaskByProjectTaskId(task.id);
            task.pictureDocumentCaptureTasks = getPictureDocumentCaptureTasksByProjectTaskId(task.id);
        }

        // Checked after the task lists are loaded but before any file is written. An empty subject
        // id costs database reads but leaves storage untouched.
        String subjectId = SessionPreferences.getSubjectId();
        if (subjectId.isEmpty())
            return false;
        // Must be assigned before buildCaptureData, because buildFileName splits subject.id and
        // buildGeneralData copies its fields.
        subject = (Subject) dbDriver.getModelEntityById(new SubjectTableDefinition(), subjectId);

        // Raw cast back to the list type the project field expects. The same list objects were
        // filled with child tasks above.
        project.projectTasks = (List) projectTaskList;
        // Replaced with a one-element list, so the exported project only names the subject of this
        // session.
        project.subjects = new ArrayList<>();
        project.subjects.add(subject);

        // Yields <public dir>/<app folder>/<projectId>, or null when it cannot be created.
        File folder = createFolder(project.id);
        if (folder == null)
            return false;

        Gson gson = new Gson();
        String jsonProject = gson.toJson(project);
        // Written as <projectId>.json in the project folder. FileOutputStream truncates it, so
        // re-exporting the same project replaces the earlier project JSON.
        if (!writeToFile(jsonProject, folder.getAbsolutePath() + File.separator + project.id + ".json")) {
            return false;
        }

        // Each subject gets its own folder under the project folder. The per-kind folders such as
        // video and audio are created inside it.
        File subjectFolder = new File(folder.getAbsolutePath() + File.separator + subject.id);
        if (!subjectFolder.exists()) {
            if (!subjectFolder.mkdir())
                return false;
        }

        // Runs only after project, subject and prSession are set, since every record uses them for
        // naming and general data.
        boolean result = buildCaptureData(projectSessionId, subjectFolder);
        if (result) {
            // The passed flag is set only after all capture output was written, so a failed export
            // leaves the session unpassed in the database.
            prSession.isPassed = true;
            // prSession.frequency is dereferenced here, so it must be non-null. Only its id may be
            // null, in which case the last frequency preference is left unchanged.
            if (prSession.frequency.id != null)
                SessionPreferences.saveLastSessionFreq(prSession.frequency.id);
            // Persists the passed flag. Without this update the flag would only live in the
            // in-memory object.
            dbDriver.updateModelEntity(new ProjectSessionTableDefinition(), prSession);

            // The temporary index is copied into the saved one only when it is zero or more. A
            // negative value leaves the saved index as it was.
            if (SessionPreferences.getTempPayRefIndex() >= 0)
                SessionPreferences.savePayRefIndex(SessionPreferences.getTempPayRefIndex());
        }
        return result;
    }

    /**
     * Processes seven kinds in a fixed order: video, audio, picture, flashing video, behavior,
     * picture document and picture document capture. A kind with no rows for the session is
     * skipped and gets no folder. When its folder cannot be made, or a checked JSON write fails,
     * the method returns false at once, so later kinds are not written and earlier output stays on
     * disk.
     */
    private boolean buildCaptureData(String projectSessionId, File subjectFolder) {
        // Filters on project_session_id with a bound argument, so the id is never spliced into the
        // SQL text.
        List<ModelEntityInterface> temp = dbDriver.getModelEntitiesList(new VideoDataTableDefinition(),
                "[project_session_id]=?", new String[] {projectSessionId}, null, null, null);
        if (temp.size() > 0) {
            // The folder is created only when there is at least one row. An existing folder is
            // reused.
            File videoFolder = new File(subjectFolder.getAbsolutePath() + File.separator + "video");
            if (!videoFolder.exists()) {
                if (!videoFolder.mkdir())
                    return false;
            }

            // Unchecked cast, justified only by the table definition passed to the query above.
            for (VideoData item : (List<VideoData>) (List<?>) temp) {
                // Task rows are looked up by the data row's task id with the session's project
                // task id appended. For example, "v1" plus "pt9" gives "v1pt9". When no task
                // matches, orderNo and the task text fields keep the store's own defaults.
                VideoTask videoTask = getVideoTaskById(item.videoTaskId + prSession.projectTaskId);
                VideoStore videoStore = new VideoStore();
                videoStore.videoTaskId = item.videoTaskId;
                if (videoTask != null) {
                    videoStore.orderNo = videoTask.orderNo;
                    videoStore.duration = videoTask.duration;
                    videoStore.instruction = videoTask.instruction;
                }
                // The same base name is used for the JSON and the media copy, so each record pairs
                // with its file by name.
                String fileName = buildFileName(item.projectSessionId, videoStore.orderNo);
                videoStore.fileName = fileName + ".mp4";
                videoStore.timestamp = item.timeStamp;
                videoStore.metadata = item.metadata;
                videoStore.sessionId = item.projectSessionId;
                // Copied only when present, so a missing score leaves the store's default instead
                // of writing null over it.
                if (item.qualityScore != null) {
                    videoStore.qualityScore = item.qualityScore;
                }
                // Its boolean result is not used here. Subject and project are already non-null at
                // this point.
                buildGeneralData(videoStore);
                Gson gson = new Gson();
                String jsonVideoData = gson.toJson(videoStore);
                if (!writeToFile(jsonVideoData, videoFolder.getAbsolutePath() + File.separator + fileName + ".json")) {
                    return false;
                }
                // Copies the recorded file from the path stored on the row into the folder, under
                // the generated name with the .mp4 extension.
                Utils.copyFile(item.fileName, videoFolder.getAbsolutePath() + File.separator + videoStore.fileName);
            }
        }

        // Same pattern as video, for audio rows, with the task phrase included and a .wav media
        // file.
        temp = dbDriver.getModelEntitiesList(new AudioDataTableDefinition(),
                "[project_session_id]=?", new String[] {projectSessionId}, null, null, null);
        if (temp.size() > 0) {
            File audioFolder = new File(subjectFolder.getAbsolutePath() + File.separator + "audio");
            if (!audioFolder.exists()) {
                if (!audioFolder.mkdir())
                    return false;
            }

            for (AudioData item : (List<AudioData>) (List<?>) temp) {
                // Same composed id rule as video: the audio task id with the session's project
                // task id appended.
                AudioTask audioTask = getAudioTaskById(item.audioTaskId + prSession.projectTaskId);
                AudioStore audioStore = new AudioStore();
                audioStore.audioTaskId = item.audioTaskId;
                if (audioTask != null) {
                    audioStore.orderNo = audioTask.orderNo;
                    audioStore.phrase = audioTask.phrase;
                    audioStore.instruction = audioTask.instruction;
                }
                String fileName = buildFileName(item.projectSessionId, audioStore.orderNo);
                audioStore.fileName = fileName + ".wav";
                audioStore.timestamp = item.timeStamp;
                audioStore.metadata = item.metadata;
                audioStore.sessionId = item.projectSessionId;
                buildGeneralData(audioStore);
                Gson gson = new Gson();
                String jsonAudioData = gson.toJson(audioStore);
                if (!writeToFile(jsonAudioData, audioFolder.getAbsolutePath() + File.separator + fileName + ".json")) {
                    return false;
                }
                // The source path comes from the data row. The target uses the generated .wav name
                // so it matches the JSON record.
                Utils.copyFile(item.fileName, audioFolder.getAbsolutePath() + File.separator + audioStore.fileName);
            }
        }

        // Picture rows follow the video pattern, carrying the task comment and a .jpg media file.
        temp = dbDriver.getModelEntitiesList(new PictureDataTableDefinition(),
                "[project_session_id]=?", new String[] {projectSessionId}, null, null, null);
        if (temp.size() > 0) {
            File pictureFolder = new File(subjectFolder.getAbsolutePath() + File.separator + "picture");
            if (!pictureFolder.exists()) {
                if (!pictureFolder.mkdir())
                    return false;
            }

            for (PictureData item : (List<PictureData>) (List<?>) temp) {
                // Picture tasks use the same id composition as the other kinds.
                PictureTask pictureTask = getPictureTaskById(item.pictureTaskId + prSession.projectTaskId);
                PictureStore pictureStore = new PictureStore();
                pictureStore.pictureTaskId =  item.pictureTaskId;
                if (pictureTask != null) {
                    pictureStore.orderNo = pictureTask.orderNo;
                    pictureStore.comment = pictureTask.comment;
                }
                String fileName = buildFileName(item.projectSessionId, pictureStore.orderNo);
                pictureStore.fileName = fileName + ".jpg";
                pictureStore.timestamp = item.timeStamp;
                pictureStore.metadata = item.metadata;
                pictureStore.sessionId = item.projectSessionId;
                // As with video, the score is copied only when the row has one.
                if (item.qualityScore != null) {
                    pictureStore.qualityScore = item.qualityScore;
                }
                buildGeneralData(pictureStore);
                Gson gson = new Gson();
                String jsonPictureData = gson.toJson(pictureStore);
                if (!writeToFile(jsonPictureData, pictureFolder.getAbsolutePath() + File.separator + fileName + ".json")) {
                    return false;
                }
                Utils.copyFile(item.fileName, pictureFolder.getAbsolutePath() + File.separator + pictureStore.fileName);
            }
        }

        // Flashing video rows follow the video pattern, with an extra sequence value.
        temp = dbDriver.getModelEntitiesList(new FlashingVideoDataTableDefinition(),
                "[project_session_id]=?", new String[] {projectSessionId}, null, null, null);
        if (temp.size() > 0) {
            File flashingVideoFolder = new File(subjectFolder.getAbsolutePath() + File.separator + "flashingvideo");
            if (!flashingVideoFolder.exists()) {
                if (!flashingVideoFolder.mkdir())
                    return false;
            }

            for (FlashingVideoData item : (List<FlashingVideoData>) (List<?>) temp) {
                FlashingVideoTask flashingVideoTask = getFlashingVideoTaskById(item.flashingVideoTaskId + prSession.projectTaskId);
                FlashingVideoStore flashingVideoStore = new FlashingVideoStore();
                flashingVideoStore.flashingVideoTaskId = item.flashingVideoTaskId;
                // The sequence comes from the data row itself, not from the task, so it is kept
                // even when the task lookup returns null.
                flashingVideoStore.sequence = item.sequence;
                if (flashingVideoTask != null) {
                    flashingVideoStore.orderNo = flashingVideoTask.orderNo;
                    flashingVideoStore.duration = flashingVideoTask.duration;
                    flashingVideoStore.instruction = flashingVideoTask.instruction;
                }
                String fileName = buildFileName(item.projectSessionId, flashingVideoStore.orderNo);
                flashingVideoStore.fileName = fileName + ".mp4";
                flashingVideoStore.timestamp = item.timeStamp;
                flashingVideoStore.metadata = item.metadata;
                flashingVideoStore.sessionId = item.projectSessionId;
                if (item.qualityScore != null) {
                    flashingVideoStore.qualityScore = item.qualityScore;
                }
                buildGeneralData(flashingVideoStore);
                Gson gson = new Gson();
                String jsonFlashingVideoStore = gson.toJson(flashingVideoStore);
                if (!writeToFile(jsonFlashingVideoStore, flashingVideoFolder.getAbsolutePath() + File.separator + fileName + ".json")) {
                    return false;
                }
                Utils.copyFile(item.fileName, flashingVideoFolder.getAbsolutePath() + File.separator + flashingVideoStore.fileName);
            }
        }

        // Behavior rows produce only a JSON record. No media file is copied for them.
        temp = dbDriver.getModelEntitiesList(new LandalioDataTableDefinition(),
                "[project_session_id]=?", new String[] {projectSessionId}, null, null, null);
        if (temp.size() > 0) {
            File behaviorFolder = new File(subjectFolder.getAbsolutePath() + File.separator + "behavior");
            if (!behaviorFolder.exists()) {
                if (!behaviorFolder.mkdir())
                    return false;
            }
            for (LandalioData item : (List<LandalioData>) (List<?>) temp) {
                // Uses the same composed id rule as the other kinds.
                LandalioTask behaviorTask = getBehaviorTaskById(item.behaviorTaskId + prSession.projectTaskId);
                BehavioralStore behavioralStore = new BehavioralStore();
                behavioralStore.behavioralTaskId = item.behaviorTaskId;
                behavioralStore.landaLio = item.landaLio;
                if (behaviorTask != null) {
                    behavioralStore.orderNo = behaviorTask.orderNo;
                }
                String fileName = buildFileName(item.projectSessionId, behavioralStore.orderNo);
                behavioralStore.timestamp = item.timeStamp;
                behavioralStore.sessionId = item.projectSessionId;
                // Unlike the other kinds, metadata is not copied as stored. It is read through
                // Utils.readFromFile using the row's metadata value and the context.
                behavioralStore.metadata = Utils.readFromFile(context, item.metadata);
                buildGeneralData(behavioralStore);
                Gson gson = new Gson();
                String jsonBehaviorData = gson.toJson(behavioralStore);
                // The record is the only output for this row. The base name still comes from
                // buildFileName, so it sorts with the other kinds.
                writeToFile(jsonBehaviorData, behaviorFolder.getAbsolutePath() + File.separator + fileName + ".json");
            }
        }

        // Picture document rows hold the image inline in item.file instead of as a file path.
        temp = dbDriver.getModelEntitiesList(new PictureDocDataTableDefinition(),
                "[project_session_id]=?", new String[] {projectSessionId}, null, null, null);
        if (temp.size() > 0) {
            File pictureDocumentFolder = new File(subjectFolder.getAbsolutePath() + File.separator + "pictureDocument");
            if (!pictureDocumentFolder.exists()) {
                if (!pictureDocumentFolder.mkdir())
                    return false;
            }

            for (PictureDocData item : (List<PictureDocData>) (List<?>) temp) {
                PictureDocTask pictureDocTask = getPictureDocTaskById(item.pictureDocTaskId + prSession.projectTaskId);
                PictureDocStore pictureDocStore = new PictureDocStore();
                pictureDocStore.pictureDocumentTaskId = item.pictureDocTaskId;
                if (pictureDocTask != null) {
                    pictureDocStore.orderNo = pictureDocTask.orderNo;
                    pictureDocStore.comment = pictureDocTask.comment;
                    pictureDocStore.action = pictureDocTask.action;
                    pictureDocStore.sdkType = pictureDocTask.sdkType;
                }
                // The last "_" segment of the stored name, with ".jpg" removed, must parse as an
                // int. For example, "doc_a_2.jpg" gives sub 2 and an output like
                // "Proj_ab12cd34_S003_4_2.jpg", so pages of one task get distinct names.
                String[] strSplit = item.fileName.split("_");
                String fileName = buildFileName(item.projectSessionId, pictureDocStore.orderNo, Integer.parseInt(strSplit[strSplit.length - 1].replace(".jpg", "")));
                pictureDocStore.fileName = fileName + ".jpg";
                pictureDocStore.timestamp = item.timeStamp;
                pictureDocStore.metadata = item.metadata;
                pictureDocStore.sessionId = item.projectSessionId;
                if (item.qualityScore != null) {
                    pictureDocStore.qualityScore = item.qualityScore;
                }
                buildGeneralData(pictureDocStore);
                Gson gson = new Gson();
                String jsonPictureDocData = gson.toJson(pictureDocStore);
                if (!writeToFile(jsonPictureDocData, pictureDocumentFolder.getAbsolutePath() + File.separator + fileName + ".json")) {
                    return false;
                }
                ImageUtils.convertBase64ToBitmap(item.file);
                // Decodes the inline base64 image to a bitmap and writes it under the generated
                // .jpg name next to its JSON.
                Utils.writeBitmapToFile(ImageUtils.convertBase64ToBitmap(item.file), pictureDocumentFolder.getAbsolutePath() + File.separator + pictureDocStore.fileName);

            }
        }

        // Picture document capture rows may be either photos or videos, as chosen by
        // recordingType.
        temp = dbDriver.getModelEntitiesList(new PictureDocumentCaptureDataTableDefinition(),
                "[project_session_id]=?", new String[] {projectSessionId}, null, null, null);
        if (temp.size() > 0) {
            File pictureDocumentCaptureFolder = new File(subjectFolder.getAbsolutePath() + File.separator + "pictureDocumentCapture");
            if (!pictureDocumentCaptureFolder.exists()) {
                if (!pictureDocumentCaptureFolder.mkdir())
                    return false;
            }

            for (PictureDocumentCaptureData item : (List<PictureDocumentCaptureData>) (List<?>) temp) {
                // This kind keys its task by documentTaskId, again with the session's project task
                // id appended.
                PictureDocumentCaptureTask pictureDocumentCaptureTask = getPictureDocumentCaptureTaskById(item.documentTaskId + prSession.projectTaskId);
                PictureDocumentCaptureStore pictureDocumentCaptureStore = new PictureDocumentCaptureStore();
                pictureDocumentCaptureStore.pictureDocumentCaptureTaskId = item.documentTaskId;
                if (pictureDocumentCaptureTask != null) {
                    pictureDocumentCaptureStore.orderNo = pictureDocumentCaptureTask.orderNo;
                    pictureDocumentCaptureStore.comment = pictureDocumentCaptureTask.comment;
                    pictureDocumentCaptureStore.captureMode = pictureDocumentCaptureTask.captureMode;
                    pictureDocumentCaptureStore.documentCaptureType = pictureDocumentCaptureTask.documentCaptureType;
                }
                String fileName = buildFileName(item.projectSessionId, pictureDocumentCaptureStore.orderNo);
                // A row whose recordingType equals the VIDEO type string gets ".mp4". Any other
                // value, including null, gets ".jpg".
                pictureDocumentCaptureStore.fileName = fileName + (RecordingType.VIDEO.getType().equals(item.recordingType) ? ".mp4" : ".jpg");

                pictureDocumentCaptureStore.timestamp = item.timeStamp;
                pictureDocumentCaptureStore.metadata = item.metadata;
                pictureDocumentCaptureStore.sessionId = item.projectSessionId;
                buildGeneralData(pictureDocumentCaptureStore);
                Gson gson = new Gson();
                String jsonPictureDocumentCaptureData = gson.toJson(pictureDocumentCaptureStore);
                if (!writeToFile(jsonPictureDocumentCaptureData, pictureDocumentCaptureFolder.getAbsolutePath() + File.separator + fileName + ".json")) {
                    return false;
                }
                Utils.copyFile(item.fileName, pictureDocumentCaptureFolder.getAbsolutePath() + File.separator + pictureDocumentCaptureStore.fileName);
            }
        }
        // Reached only when no folder creation or checked JSON write failed in any of the seven
        // blocks.
        return true;
    }

    /**
     * The name is built as projectName_<first two hyphen parts of subject id joined>_S<last
     * session-id digit, zero-padded to 3>_<orderNo>. For example, subject "ab12-cd34-ef", session
     * "...7", project "Proj" and order 3 give "Proj_ab12cd34_S007_3".
     */
    private String buildFileName(String projectSessionId, int orderNo) {
        // Requires at least one hyphen in subject.id. Otherwise str[1] is out of bounds.
        String[] str = subject.id.split("-");
        // Only the final character of the session id is used, and it must be a digit or parseInt
        // throws. Sessions whose ids end in the same digit get the same S part.
        String strSession = String.format(Locale.US, "S%03d",
                Integer.parseInt(String.valueOf(projectSessionId.charAt(projectSessionId.length() - 1))));
        return project.projectName + "_" + str[0] + str[1] + "_" + strSession + "_" + String.valueOf(orderNo);
    }

    /**
     * Same as the two-argument form, with "_<sub>" appended so several files of one task stay
     * distinct.
     */
    private String buildFileName(String projectSessionId, int orderNo, int sub) {
        String[] str = subject.id.split("-");
        String strSession = String.format(Locale.US, "S%03d",
                Integer.parseInt(String.valueOf(projectSessionId.charAt(projectSessionId.length() - 1))));
        return project.projectName + "_" + str[0] + str[1] + "_" + strSession + "_" + String.valueOf(orderNo) + "_" + String.valueOf(sub);
    }

    /**
     * Fills the fields shared by every store kind from the loaded subject and project plus the
     * running device. It returns false and leaves the item untouched when either is null.
     */
    private boolean buildGeneralData(StoreData item) {
        if (subject == null || project == null)
            return false;

        item.subjectId = subject.id;
        item.projectName = project.projectName;
        item.subjectName = subject.firstName;
        item.projectId = project.id;
        item.age = subject.ageGroup;
        item.gender = subject.gender;
        item.glasses = subject.glasses;
        item.facialHair = subject.facialHair;
        item.skinTone = subject.skinTone;
        // Manufacturer and model joined with one space. deviceOs below is the Android release
        // string, not the SDK number.
        item.device = Build.MANUFACTURER + " " + Build.MODEL;
        item.deviceOs = Build.VERSION.RELEASE;
        return true;
    }

    /**
     * Uses the public Downloads directory by default and switches to Documents on API 19 and
     * above. It returns <dir>/<app folder>/<folder>, or null when a needed mkdirs call reports
     * failure.
     */
    private File createFolder(String folder) {
        boolean result = true;
        File folderRoot = null;
        File filesDir = Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS);
        // DIRECTORY_DOCUMENTS only exists from API 19, so older devices keep the Downloads path.
        if (Build.VERSION.SDK_INT >= 19) {
            filesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        }
        folderRoot = new File(filesDir.getPath() + File.separator + "Daon" + File.separator + folder);
        File root = new File(filesDir.getPath() + File.separator + "Daon");

        // When the app root is missing, both the root and the project folder are created. The
        // non-short-circuit & makes both mkdirs calls run before their results are combined.
        if (!root.exists()) {
            boolean rootCreated = root.mkdirs();
            result = folderRoot.mkdirs() & rootCreated;
        }
        else {
            // With the root present, only a missing project folder is created. An existing folder
            // counts as success.
            if (!folderRoot.exists()) {
                result = folderRoot.mkdirs();
            }
        }
        return (result) ? folderRoot : null;
    }

    /**
     * Writes the string to the given path, replacing any existing file. It returns false and logs
     * only when an IOException is thrown.
     */
    private boolean writeToFile(String data, String fileName) {
        try {
            File file = new File(fileName);
            FileOutputStream fOut = new FileOutputStream(file);
            // OutputStreamWriter without a charset uses the platform default encoding for the JSON
            // text.
            OutputStreamWriter writer = new OutputStreamWriter(fOut);
            writer.write(data);
            writer.close();
            return true;
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            return false;
        }
    }

    /**
     * Returns the video tasks whose project_task_id column equals the given id. The column name is
     * formatted into the bracketed selection, while the value stays a bound argument.
     */
    private List<VideoTask> getVideoTasksByProjectTaskId(String projectTaskId) {
        String selection = String.format("[%s]=?", "project_task_id");
        String[] selectionArgs = {projectTaskId};
        return (List<VideoTask>) (List<?>) dbDriver.getModelEntitiesList(new VideoTaskTableDefinition(),
                selection, selectionArgs, null, null, null);
    }

    /**
     * Same query shape as the video tasks, against the audio task table.
     */
    private List<AudioTask> getAudioTasksByProjectTaskId(String projectTaskId) {
        String selection = String.format("[%s]=?", "project_task_id");
        String[] selectionArgs = {projectTaskId};
        return (List<AudioTask>) (List<?>) dbDriver.getModelEntitiesList(new AudioTaskTableDefinition(),
                selection, selectionArgs, null, null, null);
    }

    /**
     * Same query shape, against the picture task table.
     */
    private List<PictureTask> getPictureTasksByProjectTaskId(String projectTaskId) {
        String selection = String.format("[%s]=?", "project_task_id");
        String[] selectionArgs = {projectTaskId};
        return (List<PictureTask>) (List<?>) dbDriver.getModelEntitiesList(new PictureTaskTableDefinition(),
                selection, selectionArgs, null, null, null);
    }

    /**
     * Same query shape, against the picture document capture task table.
     */
    private List<PictureDocumentCaptureTask> getPictureDocumentCaptureTasksByProjectTaskId(String projectTaskId) {
        String selection = String.format("[%s]=?", "project_task_id");
        String[] selectionArgs = {projectTaskId};
        return (List<PictureDocumentCaptureTask>) (List<?>) dbDriver.getModelEntitiesList(new PictureDocumentCaptureTaskTableDefinition(),
                selection, selectionArgs, null, null, null);
    }

    /**
     * Same query shape, against the flashing video task table.
     */
    private List<FlashingVideoTask> getFlashingVideosByProjectTaskId(String projectTaskId) {
        String selection = String.format("[%s]=?", "project_task_id");
        String[] selectionArgs = {projectTaskId};
        return (List<FlashingVideoTask>) (List<?>) dbDriver.getModelEntitiesList(new FlashingVideoTaskTableDefinition(),
                selection, selectionArgs, null, null, null);
    }

    /**
     * Same query shape, against the Landalio task table that backs behavior tasks.
     */
    private List<LandalioTask> getBehaviorTaskByProjectTaskId(String projectTaskId) {
        String selection = String.format("[%s]=?", "project_task_id");
        String[] selectionArgs = {projectTaskId};
        return (List<LandalioTask>) (List<?>) dbDriver.getModelEntitiesList(new LandalioTaskTableDefinition(),
                selection, selectionArgs, null, null, null);
    }

    /**
     * Looks up one row by its composed id. Callers treat a null result as "no matching task" and
     * keep default task fields.
     */
    private VideoTask getVideoTaskById(String id) {
        return (VideoTask) dbDriver.getModelEntityById(new VideoTaskTableDefinition(), id);
    }

    private AudioTask getAudioTaskById(String id) {
        return (AudioTask) dbDriver.getModelEntityById(new AudioTaskTableDefinition(), id);
    }

    private PictureTask getPictureTaskById(String id) {
        return (PictureTask) dbDriver.getModelEntityById(new PictureTaskTableDefinition(), id);
    }

    private FlashingVideoTask getFlashingVideoTaskById(String id) {
        return (FlashingVideoTask) dbDriver.getModelEntityById(new FlashingVideoTaskTableDefinition(), id);
    }

    /**
     * Behavior data uses Landalio task rows, so this lookup returns that type.
     */
    private LandalioTask getBehaviorTaskById(String id) {
        return (LandalioTask) dbDriver.getModelEntityById(new LandalioTaskTableDefinition(), id);
    }

    /**
     * Backs the picture document block. Its null result is handled the same way as in the other
     * lookups.
     */
    private PictureDocTask getPictureDocTaskById(String id) {
        return (PictureDocTask) dbDriver.getModelEntityById(new PictureDocTaskTableDefinition(), id);
    }

    private PictureDocumentCaptureTask getPictureDocumentCaptureTaskById(String id) {
        return (PictureDocumentCaptureTask) dbDriver.getModelEntityById(new PictureDocumentCaptureTaskTableDefinition(), id);
    }
}
