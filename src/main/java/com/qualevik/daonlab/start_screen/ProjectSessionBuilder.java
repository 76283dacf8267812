/*
 * Rebuilds the device's schedule of project sessions and task definitions from a project received
 * from the server. saveProjectData sorts the project tasks by start date and clears the child task
 * tables. For each task it stores the child tasks and generates sessions in one of three modes:
 * weekday and hour slots inside a date range, a fixed count, or a fixed count with a pause. It
 * then reconciles how many sessions count as passed, using local passed sessions and the passed
 * sessions reported by the server, and marks that many leading sessions as passed. Finally it
 * writes sessions, tasks, frequencies and several preference values. The helpers share dbDriver
 * and the activity context, which supplies the server date pattern used for all parsing and
 * formatting.
 */
package com.qualevik.daonlab.start_screen;

import android.app.Activity;
import android.util.Log;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.managers.ProjectApiManager;
import com.qualevik.daonlab.api.objects.UploadRequestObject.ProjectSessionUp;
import com.qualevik.daonlab.api.upload.UploadManager;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.database.managers.DatabaseAccessManager;
import com.qualevik.daonlab.database.quality_db.QualityProfileDbManager;
import com.qualevik.daonlab.database.quality_db.QualityThresholdProfileDbInterface;
import com.qualevik.daonlab.managers.permision.PermissionManager;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.audio_data.AudioDataTableDefinition;
import com.qualevik.daonlab.model.audio_task.AudioTask;
import com.qualevik.daonlab.model.audio_task.AudioTaskTableDefinition;
import com.qualevik.daonlab.model.landalio_data.LandalioDataTableDefinition;
import com.qualevik.daonlab.model.landalio_task.LandalioTask;
import com.qualevik.daonlab.model.landalio_task.LandalioTaskTableDefinition;
import com.qualevik.daonlab.model.document.data.PictureDocumentCaptureDataTableDefinition;
import com.qualevik.daonlab.model.document.task.PictureDocumentCaptureTask;
import com.qualevik.daonlab.model.document.task.PictureDocumentCaptureTaskTableDefinition;
import com.qualevik.daonlab.model.flashing_video_data.FlashingVideoDataTableDefinition;
import com.qualevik.daonlab.model.flashing_video_task.FlashingVideoTask;
import com.qualevik.daonlab.model.flashing_video_task.FlashingVideoTaskTableDefinition;
import com.qualevik.daonlab.model.picture_data.PictureDataTableDefinition;
import com.qualevik.daonlab.model.picture_doc_data.PictureDocDataTableDefinition;
import com.qualevik.daonlab.model.picture_doc_task.PictureDocTask;
import com.qualevik.daonlab.model.picture_doc_task.PictureDocTaskTableDefinition;
import com.qualevik.daonlab.model.picture_task.PictureTask;
import com.qualevik.daonlab.model.picture_task.PictureTaskTableDefinition;
import com.qualevik.daonlab.model.project.Project;
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.project_task.ProjectTaskTableDefinition;
import com.qualevik.daonlab.model.project_task.TaskFrequency;
import com.qualevik.daonlab.model.project_task.TaskFrequencyTableDefinition;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.qualevik.daonlab.model.video_data.VideoDataTableDefinition;
import com.qualevik.daonlab.model.video_task.VideoTask;
import com.qualevik.daonlab.model.video_task.VideoTaskTableDefinition;
import com.qualevik.daonlab.notifications.InternalNotifManager;
import com.qualevik.daonlab.tools.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Not thread-aware; each call to saveProjectData reads and rewrites shared tables and
 * SessionPreferences, so two calls must not overlap.
 */
public class ProjectSessionBuilder {

    private static String TAG = "ProjectSessionBuilder";

    /**
     * Scheduling mode chosen per project task by getProjectSessionType; Unknown arises only for a
     * positive session count with a negative pause, and the switch in saveProjectData has no case
     * for it, so such a task gets no sessions.
     */
    public enum ProjectSessionType {
        Frequency,
        NumberSession,
        NumberSessionWithPause,
        Unknown
    }

    /**
     * The activity supplies string resources, the permission check and the notification context;
     * dbDriver is the store every helper reads from and writes to.
     */
    private Activity context;
    private DBDriver dbDriver;

    ProjectSessionBuilder(Activity context, DBDriver dbDriver){
        this.context = context;
        this.dbDriver = dbDriver;
    }

    //Returns false if data is to be stored on device but storage permission is not granted
    public boolean saveProjectData(Project project) {
        // Any saveOn value other than exactly "DEVICE" (case-sensitive) is treated as server
        // storage.
        final boolean saveDataOnDevice = project.saveOn.contentEquals("DEVICE");
        // if user selects to store data on device, check for permissions
        if(saveDataOnDevice && !PermissionManager.isStoragePermissionGranted(context)) {
            // Returns before anything is deleted or written, including the storage preference, so
            // a refused permission leaves the previous state untouched.
            return false;
        }
        SessionPreferences.saveDataSaveOnDevice(saveDataOnDevice);

        List<ProjectSession> projectSessionList = new ArrayList<>();

        // Sorted in place, so the project's own list is reordered; this order decides the order of
        // projectSessionList and therefore which sessions setPassedProjectSessions marks as passed
        // first. Collections.sort is stable, so tasks with equal start dates keep their received
        // order.
        List<ProjectTask> projectTaskList = project.projectTasks;
        //Sort project task in a project according to the start date
        Collections.sort(projectTaskList, new Comparator<ProjectTask>() {
            @Override
            public int compare(ProjectTask lhs, ProjectTask rhs) {
                Date dateLhs, dateRhs;
                dateLhs = DateUtils.parseDateWithTSeparator(lhs.startDate, context.getString(R.string.server_date_pattern));
                dateRhs = DateUtils.parseDateWithTSeparator(rhs.startDate, context.getString(R.string.server_date_pattern));
                if(dateLhs.before(dateRhs)) return -1;
                else if (dateLhs.after(dateRhs)) return 1;
                else return 0;
            }

        });

        // Fetched once for the whole project; the code treats a null result as no server-passed
        // sessions.
        List<ProjectSessionUp> passedSessionsFromServer = ProjectApiManager.getInstance().getPassedProjectSessionsFromServerByProjectId(project.id);
        List<ProjectSession> totalNewList = new ArrayList<>();
        List<TaskFrequency> taskFrequencies = new ArrayList<>();

        //Remove old task data (Audio, Video, Picture, Flashing video, behavioural, document) from DB
        this.removeTaskData();

        // After the loop this holds the mode of the last task in sorted order, and that single
        // value is what setPassedProjectSessions receives.
        ProjectSessionType projectSessionType = ProjectSessionType.Unknown;

        long sessionCountFromServerTotal = 0;
        long numberOfPassedProjectSessions = 0;
        // Sum over tasks of passed sessions times the task's number of behavioral tasks; e.g. 2
        // behavioral tasks with 3 passed sessions adds 6.
        int payRef = 0;

        for(ProjectTask projectTask: projectTaskList){
            projectSessionType = getProjectSessionType(projectTask);

            // A frequency-mode task without a frequency is skipped here: its children are not
            // saved and its old sessions are not removed, but it stays in projectTaskList and is
            // still inserted at the end.
            if(projectSessionType == ProjectSessionType.Frequency && projectTask.frequency == null)
                continue;

            //Link the task to its project
            projectTask.projectId = project.id;

            // Each save helper deletes rows for this task id before inserting, then stamps the
            // child tasks with the task id.
            saveVideoTasks(projectTask.videoTasks, projectTask);

            saveAudioTasks(projectTask.audioTasks, projectTask);

            savePictureTasks(projectTask.pictureTasks, projectTask);

            saveFlashVideoTasks(projectTask.flashingVideoTasks, projectTask);

            //get payRef value for secondary tasks
            int payRefTemp =  projectTask.behavioralTasks.size();
            saveBehavioralTasks(projectTask.behavioralTasks, projectTask);
            savePictureDocTasks(projectTask.pictureDocumentTasks, projectTask);
            savePictureDocCaptureTasks(projectTask.pictureDocumentCaptureTasks, projectTask);

            // Must run before removeProjectSessionsByProjectTaskId at the end of this iteration,
            // which deletes exactly these stored sessions.
            List<ProjectSession> projectSessions =  DatabaseAccessManager.getInstance().getPassedProjectSessionsByProjectTaskId(dbDriver, projectTask.id);
            int sessionCountFromServer = getSessionsFromServerByTaskId(passedSessionsFromServer, projectTask.id);
            sessionCountFromServerTotal += sessionCountFromServer;

            // The else binds to the inner if, so nothing is added when the task has no behavioral
            // tasks; device storage counts local passed sessions, server storage counts the
            // server's.
            if(payRefTemp > 0)
                // if data is saved on device
                if(saveDataOnDevice)
                    payRef += projectSessions.size() * payRefTemp;
                // if data is saved on server
                else {
                    payRef += sessionCountFromServer * payRefTemp;
                }

            // Summed in both storage modes; in server mode the total is reconciled against the
            // server count after the loop.
            numberOfPassedProjectSessions+=projectSessions.size();

            List<ProjectSession> newList = new ArrayList<>();
            //Depending on the ProjectTask type, we create a ProjectSession List to be added in the DB
            switch (projectSessionType){
                case Frequency:
                    // Sessions are generated from the weekday and hour schedule, and the frequency
                    // is collected so it can be saved after the loop.
                    newList = getNewProjectSessions(projectTask);
                    taskFrequencies.add(projectTask.frequency);

                    break;
                case NumberSession:
                    // All numberOfSessions sessions get the same date, midnight of the day before
                    // the task start.
                    buildListOfNotPassedSessionsNoDate(newList, projectTask, projectTask.numberOfSessions);
                    break;
                case NumberSessionWithPause:
                    Date tempDate;
                    // The reference time is the first server-passed session of the whole project,
                    // not filtered by this task's id.
                    if(passedSessionsFromServer != null && passedSessionsFromServer.size() > 0) {
                        ProjectSessionUp passedSession = passedSessionsFromServer.get(0);
                        tempDate = DateUtils.parseDateWithTSeparator(passedSession.date, context.getString(R.string.server_date_pattern));
                    } else
                        tempDate = DateUtils.parseDateWithTSeparator("", context.getString(R.string.server_date_pattern));
                    if(tempDate != null) {
                        // The pause is converted from minutes to milliseconds; e.g. a pause of 30
                        // moves the time 1,800,000 ms past the reference session.
                        tempDate.setTime(tempDate.getTime() + projectTask.pauseBetweenTasks * 60 * 1000);
                        long newPauseTime = tempDate.getTime();
                        InternalNotifManager inm = new InternalNotifManager();
                        // Schedules a notification for the end of the pause and stores the same
                        // instant in preferences.
                        inm.setNextNumberedPauseNotif(context, newPauseTime);
                        SessionPreferences.setPauseTimeNumberSession(newPauseTime);

                    } else
                        tempDate = new Date();

                    // Every session of this task gets tempDate; setPassedProjectSessions later
                    // pushes the later ones far into the future.
                    buildListOfProjectSessionsNoDateWithPause(newList, projectTask, tempDate, projectTask.numberOfSessions);
                    break;
            }

            if(newList.size() > 0) {
                projectSessionList.addAll(newList);

            }

            //TODO: check in what case sessions for one task should be kept and in which not
            DatabaseAccessManager.getInstance().removeProjectSessionsByProjectTaskId(dbDriver, projectTask.id);
        }

        // check how many sessions had their data correctly uploaded to the server vs. how many sessions are passed
        if(!saveDataOnDevice) {
            // Server mode only. With no pending upload, the server count wins. If local has
            // exactly one more, e.g. server 4 and local 5, the extra session is taken as the
            // current one and 5 is kept. Any other mismatch, e.g. local 7, drops the last
            // session's upload data and falls back to 4.
            if(!UploadManager.isDataForUploadPresent()) {
                // shouldn't be present for session not created yet
                UploadManager.removeUploadedData(SessionPreferences.getLastProjectSessionId());
                numberOfPassedProjectSessions = sessionCountFromServerTotal;
            }
            else if(sessionCountFromServerTotal + 1 == numberOfPassedProjectSessions)
                // passed count matches the server count plus the current session
                numberOfPassedProjectSessions = sessionCountFromServerTotal + 1;
            else {
                // for eventual inconsistencies; clear data from currently uploaded session
                UploadManager.removeUploadedData(SessionPreferences.getLastProjectSessionId());
                numberOfPassedProjectSessions = sessionCountFromServerTotal;
            }
        }

        //Mark the first generated sessions as passed, according to the passed session count
        this.setPassedProjectSessions(projectSessionList, numberOfPassedProjectSessions, projectSessionType);

        //Finally the complete List of ProjectSessions is added in the DB
        dbDriver.insertModelEntityList(new ProjectSessionTableDefinition(), (List<ModelEntityInterface>) (List<?>)projectSessionList);

        // The existing tasks of this project are deleted before the sorted list is inserted; the
        // isEmpty test only skips the delete when the task table holds nothing at all.
        List<ModelEntityInterface> dbProjectTasks = dbDriver.getModelEntitiesList(new ProjectTaskTableDefinition());

        if(!dbProjectTasks.isEmpty())
            DatabaseAccessManager.getInstance().removeProjectTasksByProjectId(dbDriver, project.id);

        // Inserts every task in the sorted list, including frequency tasks skipped by the loop.
        dbDriver.insertModelEntityList(new ProjectTaskTableDefinition(), (List<ModelEntityInterface>) (List<?>)projectTaskList);

        // Project-level settings are stored only after sessions and tasks are written.
        SessionPreferences.saveProjectName(project.projectName);
        SessionPreferences.saveProjectType(project.projectType);
        SessionPreferences.saveWiFiOnly(project.wifiOnly);

        //if all sessions are passed, no frequencies are kept; otherwise save them
        if(numberOfPassedProjectSessions >= projectSessionList.size())
            taskFrequencies.clear();

        // When the passed count reaches or exceeds the generated session count, the list was
        // cleared above, so an empty list is saved.
        DatabaseAccessManager.getInstance().saveTaskFrequency(dbDriver, taskFrequencies);

        // Stored only when positive, so a zero total leaves any previously saved index as it was.
        if(payRef > 0)
            SessionPreferences.savePayRefIndex(payRef);
        return true;
    }

    /**
     * Generates sessions for a frequency-mode task over its start and end dates.
     * buildListOfNotPassedSessions keeps only times strictly after dateFrom and strictly before
     * dateTo, hence the one-second widening. Numbering starts at 0, so the first session id is the
     * task id followed by "0".
     */
    private List<ProjectSession> getNewProjectSessions(ProjectTask projectTask){
        List<ProjectSession> generatedSessions = new ArrayList<>();

        Date taskStartDate, taskEndDate, dateTo;

        Long msToSubtract = 1000L;

        // widen the range by one second on each side so sessions at the exact start and end dates are included
        Date dateFrom;
        taskStartDate = DateUtils.parseDateWithTSeparator(projectTask.startDate, context.getString(R.string.server_date_pattern));
        dateFrom = new Date(taskStartDate.getTime() - msToSubtract);

        taskEndDate = DateUtils.parseDateWithTSeparator(projectTask.endDate, context.getString(R.string.server_date_pattern));
        Long msToAdd = 1000L;
        // E.g. a task ending at 18:00:00 with an 18:00 slot would fail the strict before test
        // without the extra second.
        dateTo = new Date(taskEndDate.getTime() + msToAdd);

        int sessionIndex = 0;
        //noinspection ConstantConditions
        buildListOfNotPassedSessions(generatedSessions, sessionIndex, dateFrom, dateTo, projectTask, projectTask.frequency);
        return generatedSessions;
    }

    /**
     * Counts server sessions whose task id equals taskId; a null list gives 0, and a null taskId
     * matches nothing because equals is called on the session's id.
     */
    private int getSessionsFromServerByTaskId(List<ProjectSessionUp> list, String taskId) {
        if (list == null)
            return 0;

        int result = 0;

        for(ProjectSessionUp session : list) {
            if(session.projectTask.id.equals(taskId))
                result++;
        }

        return result;
    }

    /**
     * Empties the seven task tables outright, for every project, before any task is saved again.
     */
    private void removeTaskData(){
        //Remove old task data (Audio, Video, Picture, Flashing video, behavioural, document) from DB
        dbDriver.deleteAllDataFromTable(new AudioTaskTableDefinition());
        dbDriver.deleteAllDataFromTable(new VideoTaskTableDefinition());
        dbDriver.deleteAllDataFromTable(new FlashingVideoTaskTableDefinition());
        dbDriver.deleteAllDataFromTable(new PictureTaskTableDefinition());
        dbDriver.deleteAllDataFromTable(new LandalioTaskTableDefinition());
        dbDriver.deleteAllDataFromTable(new PictureDocTaskTableDefinition());
        dbDriver.deleteAllDataFromTable(new PictureDocumentCaptureTaskTableDefinition());
    }

    /**
     * A null or empty list leaves the table untouched. Each task is stamped with the project task
     * id, and its quality profile is saved under the video task's own id before the list is
     * inserted.
     */
    private void saveVideoTasks(List<VideoTask> videoTasks, ProjectTask projectTask){
        if(videoTasks != null && !videoTasks.isEmpty()){
            //Delete current Video Tasks (only for the received project task id)
            String where = String.format("[%s]=?", "project_task_id");
            String[] selArr = {projectTask.id};
            dbDriver.deleteModelEntity(new VideoTaskTableDefinition(), where, selArr);
            for(VideoTask task : videoTasks) {
                task.projectTaskId = projectTask.id;
                saveQualityThresholdProfile(task.qualityProvider, task.qualityThresholdProfile, task.id);
            }
            dbDriver.insertModelEntityList(new VideoTaskTableDefinition(), (List<ModelEntityInterface>) (List<?>)videoTasks);
        }
    }

    /**
     * Same pattern as saveVideoTasks, applied to the flashing video task table, including the
     * quality profile per task.
     */
    private void saveFlashVideoTasks(List<FlashingVideoTask> flashingVideoTasks, ProjectTask projectTask){
        if(flashingVideoTasks != null && !flashingVideoTasks.isEmpty()){
            //Delete current Flashing Video Tasks (only for the received project task id)
            String where = String.format("[%s]=?", "project_task_id");
            String[] selArr = {projectTask.id};
            dbDriver.deleteModelEntity(new FlashingVideoTaskTableDefinition(), where, selArr);
            for(FlashingVideoTask task : flashingVideoTasks) {
                task.projectTaskId = projectTask.id;
                saveQualityThresholdProfile(task.qualityProvider, task.qualityThresholdProfile, task.id);
            }
            dbDriver.insertModelEntityList(new FlashingVideoTaskTableDefinition(), (List<ModelEntityInterface>) (List<?>)flashingVideoTasks);
        }
    }

    /**
     * The behavioral tasks are stored through the LandalioTask table definition; they have no
     * quality profile step.
     */
    private void saveBehavioralTasks(List<LandalioTask> landalioTasks, ProjectTask projectTask){
        if(landalioTasks != null && !landalioTasks.isEmpty()){
            //Delete current Behavioral Tasks (only for the received project task id)
            String where = String.format("[%s]=?", "project_task_id");
            String[] selArr = {projectTask.id};
            dbDriver.deleteModelEntity(new LandalioTaskTableDefinition(), where, selArr);
            for(LandalioTask task : landalioTasks) {
                task.projectTaskId = projectTask.id;
            }
            dbDriver.insertModelEntityList(new LandalioTaskTableDefinition(), (List<ModelEntityInterface>) (List<?>)landalioTasks);
        }
    }

    /**
     * Same delete-then-insert pattern, keyed on project_task_id, with no quality profile step.
     */
    private void savePictureDocTasks(List<PictureDocTask> pictureDocTasks, ProjectTask projectTask){
        if(pictureDocTasks != null && !pictureDocTasks.isEmpty()){
            String where = String.format("[%s]=?", "project_task_id");
            String[] selArr = {projectTask.id};
            dbDriver.deleteModelEntity(new PictureDocTaskTableDefinition(), where, selArr);
            for(PictureDocTask task : pictureDocTasks) {
                task.projectTaskId = projectTask.id;
            }
            dbDriver.insertModelEntityList(new PictureDocTaskTableDefinition(), (List<ModelEntityInterface>) (List<?>)pictureDocTasks);
        }
    }

    /**
     * Same delete-then-insert pattern for document capture tasks, also without quality profiles.
     */
    private void savePictureDocCaptureTasks(List<PictureDocumentCaptureTask> pictureDocumentCaptureTasks, ProjectTask projectTask){
        if(pictureDocumentCaptureTasks != null && !pictureDocumentCaptureTasks.isEmpty()){
            String where = String.format("[%s]=?", "project_task_id");
            String[] selArr = {projectTask.id};
            dbDriver.deleteModelEntity(new PictureDocumentCaptureTaskTableDefinition(), where, selArr);
            for(PictureDocumentCaptureTask task : pictureDocumentCaptureTasks) {
                task.projectTaskId = projectTask.id;
            }
            dbDriver.insertModelEntityList(new PictureDocumentCaptureTaskTableDefinition(), (List<ModelEntityInterface>) (List<?>)pictureDocumentCaptureTasks);
        }
    }

    /**
     * Same delete-then-insert pattern for audio tasks, with no quality profile step.
     */
    private void saveAudioTasks(List<AudioTask> audioTasks, ProjectTask projectTask){
        if(audioTasks != null && !audioTasks.isEmpty()){
            //Delete current Audio Tasks (only for the received project task id)
            String where = String.format("[%s]=?", "project_task_id");
            String[] selArr = {projectTask.id};
            dbDriver.deleteModelEntity(new AudioTaskTableDefinition(), where, selArr);
            for(AudioTask task : audioTasks) {
                task.projectTaskId = projectTask.id;
            }
            dbDriver.insertModelEntityList(new AudioTaskTableDefinition(), (List<ModelEntityInterface>) (List<?>)audioTasks);
        }
    }

    /**
     * Same as saveVideoTasks, applied to picture tasks, including the quality profile per task.
     */
    private void savePictureTasks(List<PictureTask> pictureTasks, ProjectTask projectTask){
        if(pictureTasks != null && !pictureTasks.isEmpty()){
            //Delete current Picture Tasks (only for the received project task id)
            String where = String.format("[%s]=?", "project_task_id");
            String[] selArr = {projectTask.id};
            dbDriver.deleteModelEntity(new PictureTaskTableDefinition(), where, selArr);
            for(PictureTask task : pictureTasks) {
                task.projectTaskId = projectTask.id;
                saveQualityThresholdProfile(task.qualityProvider, task.qualityThresholdProfile, task.id);
            }
            dbDriver.insertModelEntityList(new PictureTaskTableDefinition(), (List<ModelEntityInterface>) (List<?>)pictureTasks);
        }
    }

    /**
     * A count of zero or less means frequency mode whatever the pause is; for a positive count a
     * pause of 0 gives NumberSession and a positive pause gives NumberSessionWithPause.
     */
    private ProjectSessionType getProjectSessionType(ProjectTask projectTask) {
        //project with frequency itself
        if (projectTask.numberOfSessions <= 0) {
            return ProjectSessionType.Frequency;
        } else if (projectTask.pauseBetweenTasks == 0) {
            return ProjectSessionType.NumberSession;
        } else if (projectTask.pauseBetweenTasks > 0) {
            return ProjectSessionType.NumberSessionWithPause;
        }
        return ProjectSessionType.Unknown;
    }

    /**
     * Callers pass the child task's own id, not the project task id. A null profile is ignored.
     * The store is chosen by provider URI, and when none exists the taskId is still set on the
     * profile but nothing is saved, only an error is logged.
     */
    private void saveQualityThresholdProfile(String qualityProviderUri, QualityThresholdProfile qualityThresholdProfile, String projectTaskId) {
        if(qualityThresholdProfile != null) {
            QualityThresholdProfileDbInterface qualityThresholdProfileDb = QualityProfileDbManager.getQualityThresholdProfileDb(qualityProviderUri);
            qualityThresholdProfile.taskId = projectTaskId;
            if(qualityThresholdProfileDb != null)
                qualityThresholdProfileDb.saveQualityThresholdProfile(dbDriver, qualityThresholdProfile, projectTaskId);
            else
                Log.e(TAG, "Fail to save Quality profile!");
        }
    }

    /**
     * Creates numberOfSession sessions with ids built from the task id and 1..n; e.g. task "T"
     * with 3 sessions gives T1, T2, T3. All sessions share one date: for a task starting on a
     * Wednesday they are dated Tuesday 00:00.
     */
    private void buildListOfNotPassedSessionsNoDate(List<ProjectSession> toBuildList, ProjectTask pt, int numberOfSession) {
        //For the case when the project task only has a number of sessions (date = day before the task start)
        SimpleDateFormat mSDF = new SimpleDateFormat(context.getString(R.string.server_date_pattern), Locale.US);
        Date dateFrom = DateUtils.parseDateWithTSeparator(pt.startDate, context.getString(R.string.server_date_pattern));
        dateFrom = DateUtils.setCustomHourOfDay(dateFrom, 0);

        GregorianCalendar zf = new GregorianCalendar();
        zf.setTime(dateFrom);
        // Calendar arithmetic steps back one day correctly across month and year boundaries.
        zf.add(Calendar.DATE, -1);
        dateFrom = zf.getTime();

        for(int i = 0; i < numberOfSession; i++) {
            ProjectSession mps = new ProjectSession();
            mps.id = pt.id + Integer.toString(i+1);
            mps.projectTaskId = pt.id;

            mps.subjectId = SessionPreferences.getSubjectId();
            mps.frequency.id = "";

            mps.calculatedDate = mSDF.format(dateFrom);
            mps.date = mps.calculatedDate;
            mps.isPassed = false;
            mps.metadata = "";

            toBuildList.add(mps);
        }
    }

    /**
     * Same id scheme as the no-date builder, but every session carries the given startDate
     * formatted with the server pattern.
     */
    private void buildListOfProjectSessionsNoDateWithPause(List<ProjectSession> toBuildList, ProjectTask pt, Date startDate, int numberOfSession) {
        //For the case when the project task has a number of sessions with a pause between them (date = given start date)
        SimpleDateFormat mSDF = new SimpleDateFormat(context.getString(R.string.server_date_pattern), Locale.US);

        for(int i = 0; i < numberOfSession; i++) {
            ProjectSession mps = new ProjectSession();
            mps.id = pt.id + Integer.toString(i+1);
            mps.projectTaskId = pt.id;

            mps.subjectId = SessionPreferences.getSubjectId();
            mps.frequency.id = "";

            mps.calculatedDate = mSDF.format(startDate);
            mps.date = mps.calculatedDate;
            mps.isPassed = false;
            mps.metadata = "";

            toBuildList.add(mps);
        }
    }

    /**
     * Walks day by day from midnight of dateFrom's day while the day start is before dateTo. On
     * each day whose weekday is in workingDays, it adds a session at each hour slot that falls
     * strictly inside the range, numbering ids consecutively from sessionNum across days. E.g. two
     * working days and two slots in a one-week range yield four sessions numbered 0 to 3.
     */
    private void buildListOfNotPassedSessions(List<ProjectSession> toBuildList,
                                              int sessionNum,
                                              Date dateFrom, Date dateTo,
                                              ProjectTask pt, TaskFrequency taskFrequency) {
        SimpleDateFormat mSDF = new SimpleDateFormat(context.getString(R.string.server_date_pattern), Locale.US);

        // start cycling from midnight of the first day
        Date currentDay = DateUtils.setCustomHourOfDay(dateFrom, 0);

        List<String> freqHours;
        int freqHoursTotal;
        TaskFrequency tf;
        if(taskFrequency == null) {
            // Only when no frequency is passed in, it is loaded by the task's frequency id; if no
            // row exists the method adds nothing.
            tf = (TaskFrequency) dbDriver.getModelEntityById(new TaskFrequencyTableDefinition(), pt.frequency.id);
            if(tf == null) {
                return;
            }
        } else {
            tf = taskFrequency;
        }
        freqHours = tf.hours;
        freqHoursTotal = freqHours.size();
        // Sorts tf.hours in place, so sessions within a day are generated and numbered in slot
        // order, and the frequency object saved later keeps this order.
        Collections.sort(freqHours);

        // cycle dates
        while(currentDay.before(dateTo)) {
                // check that the day of the week aligns with the specified list of weekdays
                if(tf.workingDays.contains(DateUtils.getDayOfWeek(currentDay))) {
                    for (int i = 0; i < freqHoursTotal; i++) {
                        Date dateAdjusted = DateUtils.setCustomHourOfDay(currentDay, freqHours.get(i));

                        // This range check drops slots on the first and last day that lie outside
                        // the task's widened start and end.
                        if(dateAdjusted.after(dateFrom) && dateAdjusted.before(dateTo)) {
                            Log.d("Build Sessions", "Not passed: " + dateAdjusted.toString());

                            ProjectSession mps = new ProjectSession();
                            mps.id = pt.id + Integer.toString(sessionNum);
                            mps.projectTaskId = pt.id;

                            mps.subjectId = SessionPreferences.getSubjectId();
                            //noinspection ConstantConditions
                            mps.frequency.id = tf.id;

                            mps.calculatedDate = mSDF.format(dateAdjusted);
                            mps.date = mps.calculatedDate;
                            mps.isPassed = false;
                            mps.metadata = "";

                            toBuildList.add(mps);

                            sessionNum++;
                        }
                    }
                } else
                    Log.d("Build Sessions", "Non-active day: " + DateUtils.getDayOfWeek(currentDay));
            // cycle days
            currentDay = DateUtils.setCustomHourOfDay(currentDay, 24);
        }
    }

    /**
     * Queries the seven data tables for rows carrying this project_session_id and returns true if
     * the counts add up to more than zero.
     */
    private boolean dataStoredForSessionId(String sessionId) {
        String t_whereAudio = String.format("[%s]=?", "project_session_id");
        String[] t_selArrAudio = {sessionId};
        List<ModelEntityInterface> lisAudio = dbDriver.getModelEntitiesList(new AudioDataTableDefinition(), t_whereAudio, t_selArrAudio, null, null, null);

        String t_whereVideo = String.format("[%s]=?", "project_session_id");
        String[] t_selArrVideo = {sessionId};
        List<ModelEntityInterface> lisVideo = dbDriver.getModelEntitiesList(new VideoDataTableDefinition(), t_whereVideo, t_selArrVideo, null, null, null);

        String t_wherePicture = String.format("[%s]=?", "project_session_id");
        String[] t_selArrPicture = {sessionId};
        List<ModelEntityInterface> lisPicture = dbDriver.getModelEntitiesList(new PictureDataTableDefinition(), t_wherePicture, t_selArrPicture, null, null, null);

        String t_whereFlashingVideo = String.format("[%s]=?", "project_session_id");
        String[] t_selArrFlashingVideo = {sessionId};
        List<ModelEntityInterface> lisFlashingVideo = dbDriver.getModelEntitiesList(new FlashingVideoDataTableDefinition(), t_whereFlashingVideo, t_selArrFlashingVideo, null, null, null);

        String t_whereLandalio = String.format("[%s]=?", "project_session_id");
        String[] t_selArrLandalio = {sessionId};
        List<ModelEntityInterface> lisLandalio = dbDriver.getModelEntitiesList(new LandalioDataTableDefinition(), t_whereLandalio, t_selArrLandalio, null, null, null);

        String t_whereDocument = String.format("[%s]=?", "project_session_id");
        String[] t_selArrDocument = {sessionId};
        List<ModelEntityInterface> lisDocument = dbDriver.getModelEntitiesList(new PictureDocDataTableDefinition(), t_whereDocument, t_selArrDocument, null, null, null);

        String t_whereDocumentCapture = String.format("[%s]=?", "project_session_id");
        String[] t_selArrDocumentCapture = {sessionId};
        List<ModelEntityInterface> lisDocumentCapture = dbDriver.getModelEntitiesList(new PictureDocumentCaptureDataTableDefinition(), t_whereDocumentCapture, t_selArrDocumentCapture, null, null, null);
        return lisAudio.size() + lisVideo.size() + lisPicture.size() + lisFlashingVideo.size() + lisLandalio.size() + lisDocument.size() + lisDocumentCapture.size() > 0;
    }

    /**
     * Marks the first passedSessions entries as passed, bounded by the list size, in task sort
     * order and then generation order. For each of them that already has local data, the cancel
     * start time is set to "-1" and its uploaded data is removed.
     */
    private void setPassedProjectSessions(List<ProjectSession> sessionList, long passedSessions, ProjectSessionType projectSessionType) {
        // set all passed
        for (int i = 0; i < passedSessions && i < sessionList.size(); i++) {
            sessionList.get(i).isPassed = true;
            // check if data for this session exist
            // and if it is, set session start to non standard value
            if(dataStoredForSessionId(sessionList.get(i).id)) {
                SessionPreferences.setCancelStartTime("-1");
                // remove uploaded data for this session
                UploadManager.removeUploadedData(sessionList.get(i).id);
            }
        }

        if(projectSessionType == ProjectSessionType.NumberSessionWithPause) {
            // move the dates of later sessions 1000 days into the future
            // so they are not recognized as past sessions
            SimpleDateFormat mSDF = new SimpleDateFormat(context.getString(R.string.server_date_pattern), Locale.US);
            Date dateFrom = new Date();
            dateFrom.setTime(dateFrom.getTime() + DateUtils.getMsecFromDays(1000));
            // Starts at passedSessions + 1, so the next due session keeps its date; e.g. 3 passed
            // of 6 leaves index 3 as is and moves indices 4 and 5. Only calculatedDate changes,
            // date keeps the original value.
            for (int i = (int) (passedSessions + 1); i < sessionList.size(); i++) {
                sessionList.get(i).calculatedDate = mSDF.format(dateFrom);
            }
        }
        // Saves the frequency id of the first session not marked passed, or an empty string when
        // every session is passed; sessions from the count-based modes carry an empty id anyway.
        if(passedSessions < sessionList.size()) {
            SessionPreferences.saveLastSessionFreq(sessionList.get((int) passedSessions).frequency.id);
        } else {
            SessionPreferences.saveLastSessionFreq("");
        }
    }


}
