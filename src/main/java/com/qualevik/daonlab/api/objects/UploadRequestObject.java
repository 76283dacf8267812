/*
 * Gathers one project session and its captures from the local database into nested upload
 * containers rooted at ProjectSessionUp, plus side lists of the files and decoded document bytes
 * to send with it. buildProjectSession must run first; before that every getter returns null. Each
 * capture table is queried by project_session_id, and for file-backed kinds the File list and the
 * matching container list are filled in the same order, so position i in one describes position i
 * in the other. Quality scores become JSON text, most file names are cut to their last path
 * segment and the session date's space becomes a T.
 */
package com.qualevik.daonlab.api.objects;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import com.qualevik.daonlab.database.DBDriver;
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
import com.qualevik.daonlab.model.picture_doc_data.PictureDocData;
import com.qualevik.daonlab.model.picture_doc_data.PictureDocDataTableDefinition;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.model.video_data.VideoData;
import com.qualevik.daonlab.model.video_data.VideoDataTableDefinition;
import com.qualevik.daonlab.tools.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadRequestObject {

    /**
     * Local files for each file-backed capture kind, in the same order as the matching list inside
     * projectSessionUp; each File keeps the full stored path, while the container holds only its
     * name.
     */
    private List<File> mPictureDataList;
    private List<File> mAudioDataList;
    private List<File> mVideoDataList;
    private List<File> mFlashVideoDataList;
    private List<File> mPictureDocumentCaptureDataList;

    /**
     * Picture documents are stored inline, so they are kept as pairs of file name and the bytes
     * decoded from the row's Base64 text rather than as File objects.
     */
    private List<Pair<String, byte[]>> mPicDocDataList;

    /**
     * Replaced by a new object on each buildProjectSession call.
     */
    private ProjectSessionUp projectSessionUp;

    //list files getters
    public List<File> getVideoData() { return mVideoDataList; }
    /**
     * These getters hand back the fields themselves and stay null until buildProjectSession has
     * reached the matching section.
     */
    public List<File> getAudioDataList() { return mAudioDataList; }
    public List<File> getPictureDataList(){
        return mPictureDataList;
    }
    public List<File> getFlashingVideoDataList(){
        return mFlashVideoDataList;
    }
    /**
     * One pair of document file name and decoded bytes per picture document row.
     */
    public List<Pair<String, byte[]>> getPicDocDataList(){
        return mPicDocDataList;
    }
    public List<File> getPictureDocumentCaptureDataList(){
        return mPictureDocumentCaptureDataList;
    }

    //project session getter
    public ProjectSessionUp getProjectSession() {
        return projectSessionUp;
    }

    //builds the project session and its file lists from the database
    public boolean buildProjectSession(Context context,String projectSessionId) {

        // One database driver serves all eight queries below and is released after the last one.
        DBDriver dbDriver =  new DBDriver(context);

        // Empty lists are created up front so a category with no rows still ends as an empty list;
        // the constructor leaves them null.
        projectSessionUp = new ProjectSessionUp();
        projectSessionUp.audioData = new ArrayList<>();
        projectSessionUp.pictureData = new ArrayList<>();
        projectSessionUp.videoData = new ArrayList<>();
        projectSessionUp.flashingVideoData = new ArrayList<>();
        projectSessionUp.behavioralData = new ArrayList<>();
        projectSessionUp.pictureDocumentData = new ArrayList<>();
        projectSessionUp.pictureDocumentCaptureData = new ArrayList<>();
        // One argument array, holding only the session id, feeds the [project_session_id]=?
        // placeholder of every list query that follows.
        String[] selectionArgs;

        //store current project session in memory
        selectionArgs = new String[]{projectSessionId};
        // A missing session returns false at once: projectSessionUp is then the fresh object with
        // empty lists and no task or subject, and the file lists are untouched from any earlier
        // call, null on the first.
        ProjectSession pSession = (ProjectSession) dbDriver.getModelEntityById(new ProjectSessionTableDefinition(), projectSessionId);
        if (pSession == null) {
            return false;
        }

        //---> project task
        projectSessionUp.projectTask = new ProjectTaskUp();
        // Only the task id is carried; the container holds nothing else.
        projectSessionUp.projectTask.id = pSession.projectTaskId;

        //---> subject
        projectSessionUp.subject = new SubjectUp();
        projectSessionUp.subject.id = pSession.subjectId;

        //---> FrequencyId
        if (!pSession.frequency.id.isEmpty()) {  //Actually can be empty
            // An empty frequency id leaves frequency null, as the ProjectSessionUp constructor set
            // it, instead of sending an empty id.
            projectSessionUp.frequency = new TaskFrequencyUp();
            projectSessionUp.frequency.id = pSession.frequency.id;
        }

        //---> date
        projectSessionUp.date = pSession.date.replace(" ", "T");

        //---> device
        projectSessionUp.device = Build.MANUFACTURER + " " + Build.MODEL;

        //---> deviceOs
        projectSessionUp.deviceOs = Build.VERSION.RELEASE;


        //--> video data --------------------------------------------------------------------------
        List<ModelEntityInterface> modelList =  dbDriver.getModelEntitiesList(new VideoDataTableDefinition(), "[project_session_id]=?", selectionArgs, null, null, null);
        // Sized to the row count. Each row yields one File and one VideoDataUp, added at the same
        // position of their lists.
        mVideoDataList = new ArrayList<>(modelList.size());
        for (ModelEntityInterface model : modelList) {
            VideoData videoDataModel = (VideoData) model;
            VideoDataUp videoDataUp = new VideoDataUp();
            VideoTaskUp videoTaskUp = new VideoTaskUp();

            // The stored fileName is a path; getName keeps only its last segment, so
            // /data/files/clip.mp4 is sent as clip.mp4 while the File keeps the full path.
            File videoFile = new File(videoDataModel.fileName);

            videoTaskUp.id = videoDataModel.videoTaskId;

            videoDataUp.fileName = videoFile.getName();
            videoDataUp.timestamp = videoDataModel.timeStamp;
            videoDataUp.metadata = videoDataModel.metadata;
            videoDataUp.videoTask = videoTaskUp;
            // qualityScore is sent as JSON text built by a new Gson per row; a null score becomes
            // the four-character string null.
            videoDataUp.qualityScore = new Gson().toJson(videoDataModel.qualityScore);

        // The File is created without checking that it exists, so every row is listed whatever is
        // on disk.
        mVideoDataList.add(videoFile);

        projectSessionUp.videoData.add(videoDataUp);
    }

    //<-- video data --------------------------------------------------------------------------

    //--> audio data --------------------------------------------------------------------------
    modelList =  dbDriver.getModelEntitiesList(new AudioDataTableDefinition(), "[project_session_id]=?", selectionArgs, null, null, null);
    // Audio rows carry only timestamp, file name and task id, with no metadata or quality score.
    mAudioDataList = new ArrayList<>(modelList.size());
    for (ModelEntityInterface model : modelList) {
        AudioData audioDataModel = (AudioData) model;
        AudioDataUp audioDataUp = new AudioDataUp();
        AudioTaskUp audioTaskUp = new AudioTaskUp();

        File audioFile = new File(audioDataModel.fileName);

        audioTaskUp.id = audioDataModel.audioTaskId;

        // Only the last path segment is sent, as for video.
        audioDataUp.fileName = audioFile.getName();
        audioDataUp.timestamp = audioDataModel.timeStamp;
        audioDataUp.audioTask = audioTaskUp;

        mAudioDataList.add(audioFile);

        projectSessionUp.audioData.add(audioDataUp);
    }

    //<-- audio data --------------------------------------------------------------------------

    //--> picture data ------------------------------------------------------------------------
        modelList =  dbDriver.getModelEntitiesList(new PictureDataTableDefinition(), "[project_session_id]=?", selectionArgs, null, null, null);
        // Same pattern as video: one File and one PictureDataUp per row, in matching order.
        mPictureDataList = new ArrayList<>(modelList.size());
        for (ModelEntityInterface model : modelList) {
            PictureData picturedataModel = (PictureData) model;
            PictureDataUp pictureDataUp = new PictureDataUp();
            PictureTaskUp pictureTaskUp = new PictureTaskUp();

            File pictureFile = new File(picturedataModel.fileName);

            pictureTaskUp.id = picturedataModel.pictureTaskId;

            pictureDataUp.fileName = pictureFile.getName();
            pictureDataUp.timestamp = picturedataModel.timeStamp;
            pictureDataUp.metadata = picturedataModel.metadata;
            pictureDataUp.pictureTask = pictureTaskUp;
            // Picture rows also send metadata and a JSON quality score, like video.
            pictureDataUp.qualityScore = new Gson().toJson(picturedataModel.qualityScore);

            mPictureDataList.add(pictureFile);

            projectSessionUp.pictureData.add(pictureDataUp);
        }

    //<-- picture data ------------------------------------------------------------------------

    //--> flashing video data -----------------------------------------------------------------
    modelList =  dbDriver.getModelEntitiesList(new FlashingVideoDataTableDefinition(), "[project_session_id]=?", selectionArgs, null, null, null);
    // Flashing video adds the stored sequence value to the usual video fields.
    mFlashVideoDataList = new ArrayList<>(modelList.size());
    for (ModelEntityInterface model : modelList) {
        FlashingVideoData flashingVideoDataModel = (FlashingVideoData) model;
        FlashingVideoDataUp flashingVideoDataUp = new FlashingVideoDataUp();
        FlashingVideoTaskUp flashingVideoTaskUp = new FlashingVideoTaskUp();

        File flashingVideoFile = new File(flashingVideoDataModel.fileName);

        flashingVideoTaskUp.id = flashingVideoDataModel.flashingVideoTaskId;

        flashingVideoDataUp.fileName = flashingVideoFile.getName();
        flashingVideoDataUp.timestamp = flashingVideoDataModel.timeStamp;
        flashingVideoDataUp.metadata = flashingVideoDataModel.metadata;
        flashingVideoDataUp.sequence = flashingVideoDataModel.sequence;
        flashingVideoDataUp.flashingVideoTask = flashingVideoTaskUp;
        // Same JSON conversion as video; a null score becomes the text null.
        flashingVideoDataUp.qualityScore = new Gson().toJson(flashingVideoDataModel.qualityScore);

        mFlashVideoDataList.add(flashingVideoFile);

        projectSessionUp.flashingVideoData.add(flashingVideoDataUp);
    }

    //<-- flashing video data -----------------------------------------------------------------

    //--> behavioral data ---------------------------------------------------------------------
    modelList =  dbDriver.getModelEntitiesList(new LandalioDataTableDefinition(), "[project_session_id]=?", selectionArgs, null, null, null);
    // Behavioral rows have no file list; each row adds only to behavioralData.
    for (ModelEntityInterface model : modelList) {
        LandalioData landalioDataModel = (LandalioData) model;
        BehavioralDataUp behavioralDataUp = new BehavioralDataUp();
        BehavioralTaskUp behavioralTaskUp = new BehavioralTaskUp();

        behavioralTaskUp.id = landalioDataModel.behaviorTaskId;

        behavioralDataUp.timestamp = landalioDataModel.timeStamp;
        behavioralDataUp.landaLio = landalioDataModel.landaLio;
        behavioralDataUp.behavioralTask = behavioralTaskUp;
        // The stored metadata value is passed with the context to Utils.readFromFile, and its
        // result, not the stored value, goes into the container.
        behavioralDataUp.metadata = Utils.readFromFile(context,landalioDataModel.metadata);

        projectSessionUp.behavioralData.add(behavioralDataUp);
    }

    //<-- behavioral data ---------------------------------------------------------------------

    //--> picture document data ---------------------------------------------------------------
    modelList =  dbDriver.getModelEntitiesList(new PictureDocDataTableDefinition(), "[project_session_id]=?", selectionArgs, null, null, null);
    // Picture documents keep their bytes in the row itself, so they fill mPicDocDataList with name
    // and byte pairs instead of File objects.
    mPicDocDataList = new ArrayList<>(modelList.size());
    for (ModelEntityInterface model : modelList) {
        PictureDocData pictureDocDataModel = (PictureDocData) model;
        PictureDocumentDataUp pictureDocumentDataUp = new PictureDocumentDataUp();
        PictureDocumentTaskUp pictureDocumentTaskUp = new PictureDocumentTaskUp();

        pictureDocumentTaskUp.id = pictureDocDataModel.pictureDocTaskId;

        // Unlike the other kinds, fileName is copied as stored, with no path trimming.
        pictureDocumentDataUp.fileName = pictureDocDataModel.fileName;
        pictureDocumentDataUp.timestamp = pictureDocDataModel.timeStamp;
        pictureDocumentDataUp.metadata = pictureDocDataModel.metadata;
        pictureDocumentDataUp.documentType = pictureDocDataModel.documentType;
        pictureDocumentDataUp.pictureDocumentTask = pictureDocumentTaskUp;
        pictureDocumentDataUp.qualityScore = new Gson().toJson(pictureDocDataModel.qualityScore);

        // Malformed Base64 text makes the decoder throw IllegalArgumentException, which leaves
        // buildProjectSession by exception before the driver is released.
        mPicDocDataList.add(new Pair<>(pictureDocumentDataUp.fileName, Base64.decode(pictureDocDataModel.file, Base64.DEFAULT)));

        projectSessionUp.pictureDocumentData.add(pictureDocumentDataUp);
    }

    //<-- picture document data ---------------------------------------------------------------

    //--> picture document capture data -------------------------------------------------------
    modelList =  dbDriver.getModelEntitiesList(new PictureDocumentCaptureDataTableDefinition(), "[project_session_id]=?", selectionArgs, null, null, null);
    // Document capture rows also carry camera and flash type and the document frame rectangle.
    mPictureDocumentCaptureDataList = new ArrayList<>(modelList.size());
    for (ModelEntityInterface model : modelList) {
        PictureDocumentCaptureData pictureDocumentCaptureDataModel = (PictureDocumentCaptureData) model;
        PictureDocumentCaptureDataUp pictureDocumentCaptureDataUp = new PictureDocumentCaptureDataUp();
        PictureDocumentCaptureTaskUp pictureDocumentCaptureTaskUp = new PictureDocumentCaptureTaskUp();

        File pictureDocCaptureFile = new File(pictureDocumentCaptureDataModel.fileName);

        pictureDocumentCaptureTaskUp.id = pictureDocumentCaptureDataModel.documentTaskId;

        pictureDocumentCaptureDataUp.fileName = pictureDocCaptureFile.getName();
        pictureDocumentCaptureDataUp.timestamp = pictureDocumentCaptureDataModel.timeStamp;
        pictureDocumentCaptureDataUp.metadata = pictureDocumentCaptureDataModel.metadata;
        pictureDocumentCaptureDataUp.cameraType = pictureDocumentCaptureDataModel.cameraType;
        pictureDocumentCaptureDataUp.flashType = pictureDocumentCaptureDataModel.flashType;
        pictureDocumentCaptureDataUp.pictureDocumentCaptureTask = pictureDocumentCaptureTaskUp;
        // The four rectPt edges are copied into a new DocumentFramePosition as plain ints, one per
        // side.
        pictureDocumentCaptureDataUp.docFramePosition = new DocumentFramePosition();
        pictureDocumentCaptureDataUp.docFramePosition.top = pictureDocumentCaptureDataModel.rectPtTop;
        pictureDocumentCaptureDataUp.docFramePosition.bottom = pictureDocumentCaptureDataModel.rectPtBottom;
        pictureDocumentCaptureDataUp.docFramePosition.left = pictureDocumentCaptureDataModel.rectPtLeft;
        pictureDocumentCaptureDataUp.docFramePosition.right = pictureDocumentCaptureDataModel.rectPtRight;

        mPictureDocumentCaptureDataList.add(pictureDocCaptureFile);

        projectSessionUp.pictureDocumentCaptureData.add(pictureDocumentCaptureDataUp);
    }

    //<-- picture document capture data -------------------------------------------------------

        dbDriver.releaseResources();

        // Reached only after every section ran: all seven lists in projectSessionUp, the five File
        // lists and the pair list are now set.
        return true;
    }

    //project session container
    public class ProjectSessionUp{
        public SubjectUp subject;
        /**
         * Stays null when the stored session has no frequency id.
         */
        public TaskFrequencyUp frequency;
        public ProjectTaskUp projectTask;
        /**
         * Defaults to empty and is set from the stored session date.
         */
        public String date;
        /**
         * Built from Build.MANUFACTURER and Build.MODEL joined by one space; deviceOs takes
         * Build.VERSION.RELEASE.
         */
        public String device;
        public String deviceOs;

        /**
         * Left null by the constructor; buildProjectSession assigns an empty list to each before
         * filling.
         */
        public List<AudioDataUp> audioData;
        public List<PictureDataUp> pictureData;
        public List<VideoDataUp> videoData;
        public List<BehavioralDataUp> behavioralData;
        public List<FlashingVideoDataUp> flashingVideoData;
        public List<PictureDocumentDataUp> pictureDocumentData;
        public List<PictureDocumentCaptureDataUp> pictureDocumentCaptureData;

        /**
         * Only the four scalar fields get defaults here; subject, projectTask and all lists start
         * null.
         */
        public ProjectSessionUp() {
            this.date = "";
            this.frequency = null;
            this.device = "";
            this.deviceOs = "";
        }

    }

    //project task container
    public class ProjectTaskUp {
        /**
         * Task, frequency and subject containers carry only an id, defaulting to empty text.
         */
        public String id = "";
    }

    //frequency container
    public class TaskFrequencyUp {
        public String id= "";
    }

    //subject container
    public class SubjectUp {
        public String id = "";
    }

    //picture container
    private class PictureDataUp {
        public String timestamp;
        public String fileName;
        public String metadata;
        /**
         * JSON text of the stored score, not a nested object.
         */
        public String qualityScore;
        public PictureTaskUp pictureTask;

        /**
         * Every text field starts empty, so an unset value is sent as empty text rather than null;
         * pictureTask stays null until assigned.
         */
        PictureDataUp() {
            this.timestamp = "";
            this.fileName = "";
            this.metadata = "";
            qualityScore = "";
        }
    }

    //video container
    private class VideoDataUp {
        public String timestamp;
        public String fileName;
        public String metadata;
        public String qualityScore;
        public VideoTaskUp videoTask;

        VideoDataUp() {
            this.timestamp = "";
            this.fileName = "";
            this.metadata = "";
            qualityScore = "";
        }
    }

    //audio container
    private class AudioDataUp {
        public String timestamp;
        public String fileName;
        public AudioTaskUp audioTask;

        AudioDataUp() {
            this.timestamp = "";
            this.fileName = "";
        }
    }

    //picture doc frame position container
    public class DocumentFramePosition {
        /**
         * Filled from the stored rectPtTop, rectPtBottom, rectPtLeft and rectPtRight values.
         */
        public int top;
        public int bottom;
        public int left;
        public int right;
    }

    //picture doc container
    private class PictureDocumentDataUp {
        public String timestamp;
        public String fileName;
        public String metadata;
        /**
         * Document type text is copied unchanged from the stored row.
         */
        public String documentType;
        public String qualityScore;
        public PictureDocumentTaskUp pictureDocumentTask;

        PictureDocumentDataUp() {
            this.timestamp = "";
            this.fileName = "";
            this.metadata = "";
            this.documentType = "";
            qualityScore = "";
        }
    }

    //picture doc capture container
    private class PictureDocumentCaptureDataUp {
        public String timestamp;
        public String fileName;
        public String metadata;
        public String cameraType;
        public String flashType;
        /**
         * Created fresh for every row in buildProjectSession; null until then.
         */
        public DocumentFramePosition docFramePosition;
        public PictureDocumentCaptureTaskUp pictureDocumentCaptureTask;

        PictureDocumentCaptureDataUp() {
            this.timestamp = "";
            this.fileName = "";
            this.metadata = "";
            this.cameraType = "";
            this.flashType = "";
        }
    }

    //behavioral container
    private class BehavioralDataUp {
        public String timestamp;
        /**
         * Copied unchanged from the stored landaLio value.
         */
        public String landaLio;
        /**
         * Holds the text returned by Utils.readFromFile, not the stored metadata value itself.
         */
        public String metadata;
        public BehavioralTaskUp behavioralTask;

        BehavioralDataUp() {
            this.timestamp = "";
            this.landaLio = "";
            this.metadata = "";
        }
    }

    //flashing video container
    private class FlashingVideoDataUp {
        public String timestamp;
        public String fileName;
        public String metadata;
        /**
         * Sequence text copied from the stored flashing video row.
         */
        public String sequence;
        public String qualityScore;
        public FlashingVideoTaskUp flashingVideoTask;

        FlashingVideoDataUp() {
            this.timestamp = "";
            this.fileName = "";
            this.metadata = "";
            this.sequence = "";
            qualityScore = "";
        }
    }

    //picture task container
    private class PictureTaskUp {
        /**
         * Each task container holds only the task id from its row, starting as empty text.
         */
        public String id;
        PictureTaskUp() {
            this.id = "";
        }
    }
    //video task container
    private class VideoTaskUp {
        public String id;
        VideoTaskUp() {
            this.id = "";
        }
    }

    //audio task container
    private class AudioTaskUp {
        public String id;
        AudioTaskUp() {
            this.id = "";
        }
    }

    //picture document task container
    private class PictureDocumentTaskUp {
        public String id;
        PictureDocumentTaskUp() {
            this.id = "";
        }
    }

    //flashing video task container
    private class FlashingVideoTaskUp {
        public String id;
        FlashingVideoTaskUp() {
            this.id = "";
        }
    }

    //behavioral task container
    private class BehavioralTaskUp {
        public String id;
        BehavioralTaskUp() {
            this.id = "";
        }
    }

    //picture document capture task container
    private class PictureDocumentCaptureTaskUp {
        public String id;
        PictureDocumentCaptureTaskUp() {
            this.id = "";
        }
    }
}
