/*
 * Runs one project session's capture flow as a sequence of fragments in a single frame. On
 * creation it reads the project task and session ids from the intent and loads that project task's
 * rows from seven task tables. It keeps the task types the project task enables and builds
 * parallel lists of fragments and toolbar titles ordered by order number, ending with an upload
 * information screen. It starts at a position derived from how many data rows the session already
 * holds; fragments then advance through showNext, and results from launched screens and dialogs go
 * to the fragment at the current position. A background task removes uploaded session data behind
 * a progress overlay on creation and again when the capture is cancelled, finishing the activity
 * in the cancel case.
 */
package com.qualevik.daonlab.capturing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.api.upload.UploadManager;
import com.qualevik.daonlab.api.upload.UploadService;
import com.qualevik.daonlab.capturing.audio.AudioCapturingFragment;
import com.qualevik.daonlab.capturing.behavior.BehaviorCaptureFragment;
import com.qualevik.daonlab.capturing.document.DocumentCaptureFragment;
import com.qualevik.daonlab.capturing.picture.PictureCapturingFragment;
import com.qualevik.daonlab.capturing.picture_doc.PictureDocCaptureFragment;
import com.qualevik.daonlab.capturing.video.FlashingVideoCapturingFragment;
import com.qualevik.daonlab.capturing.video.VideoCapturingFragment;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.database.DBDriver;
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
import com.qualevik.daonlab.model.project_session.ProjectSession;
import com.qualevik.daonlab.model.project_session.ProjectSessionTableDefinition;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.project_task.ProjectTaskTableDefinition;
import com.qualevik.daonlab.model.video_data.VideoDataTableDefinition;
import com.qualevik.daonlab.model.video_task.VideoTask;
import com.qualevik.daonlab.model.video_task.VideoTaskTableDefinition;
import com.qualevik.daonlab.tools.DateUtils;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.tools.OnProgressShowListener;
import com.qualevik.daonlab.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the navigation, progress and result listener for its capture fragments, which call back
 * through these interfaces; the fields below are shared between the lifecycle callbacks, the
 * background cleanup task and those calls.
 */
public class CapturingActivity extends AppCompatActivity implements
        OnFragmentsNavigationListener, OnProgressShowListener, OnResultSubmitListener {

    /* +++++++++++++++++++++ Constant(s) +++++++++++++++++++++ */

    public static final int REQUEST_HANDLE_AUDIO_RECORDING_PERMISSION = 2;

    /* +++++++++++++++++++++ Constant(s) +++++++++++++++++++++ */


    /* +++++++++++++++++++++ Static field(s) +++++++++++++++++++++ */

    public static final String KEY_PROJECT_TASK_ID = "com.qualevik.daonlab.capturing.KEY_PROJECT_TASK_ID";
    public static final String KEY_PROJECT_SESSION_ID = "com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_ID";
    public static final String KEY_PROJECT_SESSION_NUMBER = "com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_NUMBER";
    public static final String KEY_CAPTURE_TASK_ID = "com.qualevik.daonlab.capturing.KEY_CAPTURE_TASK_ID";
    public static final String KEY_ORDER_NO = "com.qualevik.daonlab.capturing.KEY_ORDER_NO";
    public static final String KEY_CURRENT_FRAGMENT = "com.qualevik.daonlab.capturing.KEY_CURRENT_FRAGMENT";


    private boolean mUploadingScreenWasShown = false;
    /**
     * Set once the capture is being cancelled; the cleanup task then finishes the activity when it
     * completes, and onStop does not start a second cancel.
     */
    private boolean mFinishActivity = false;
    /**
     * True between launching a screen for a result and receiving it, so onStop does not treat that
     * launch as leaving the capture.
     */
    private boolean mWaitingForResult = false;
    /**
     * True while the progress overlay covers the fragments; back presses are ignored until
     * hideMessageLayout clears it.
     */
    private boolean mDisableBackActionOnProgress = false;


    /* +++++++++++++++++++++ Static field(s) +++++++++++++++++++++ */

    /* +++++++++++++++++++++ Field(s) +++++++++++++++++++++ */

    private FrameLayout mFrameLayout;
    /**
     * Container made visible by showProgress when it hides the fragment frame.
     */
    private View mTopContainer;
    private TextViewDaon mMenuTitle;
    private BroadcastReceiver mBroadcastReceiver;

    private DBDriver mDbDriver;

    /**
     * Shared by initFrameLayout and replaceFragment; every fragment swap replaces the content of
     * R.id.frameLayout.
     */
    private FragmentManager mFragmentManager = getSupportFragmentManager();
    /**
     * Fragments in the order the user sees them: an info fragment and a capture fragment per
     * included task, then one upload info fragment. mMenuTitleList is filled in step with it, so
     * the same index gives a fragment's title.
     */
    private List<CapturingBaseFragment> mFragmentList = new ArrayList<>();
    /**
     * Index into mFragmentList of the fragment on screen; stays -1 until initFrameLayout runs with
     * a non-empty list, and the result-routing methods index the list with it.
     */
    private int mCurrentFragmentPositionInList = -1;
    /**
     * Main-thread handler used for the delayed progress overlay and for posting the overlay's
     * removal.
     */
    private Handler mHandler = new Handler();
    private List<String> mMenuTitleList = new ArrayList<>();

    /**
     * Latest cleanup task; onCreate and stopCurrentCapture each start a new one and keep it here.
     */
    private RemovingCapturingPartialDataAsyncTask mRemovingCapturingPartialDataAsyncTask;
    private ProjectTask mProjectTask;
    protected String mProjectTaskId;
    protected String mProjectSessionId;
    protected String mProjectSessionNumber;
    /**
     * Set while building the fragment list when a video, photo, flashing video, picture doc or
     * document task is included; audio and behavior tasks leave it unchanged.
     */
    private boolean bWiFiWarning = false;

    /* +++++++++++++++++++++ Field(s) +++++++++++++++++++++ */


    /* +++++++++++++++++++++ Override method(s) +++++++++++++++++++++ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capturing);

        // Opened first because initFragmentsList and initFrameLayout query it; onDestroy releases
        // it.
        mDbDriver = new DBDriver(this);

        // Order matters: views are mapped before initFrameLayout sets the title, extras are read
        // before the list build needs the ids, and the list exists before a position in it is
        // chosen.
        mapUI();
        checkExtras();
        initFragmentsList();
        initFrameLayout(savedInstanceState);

        // Removes data left from earlier uploads of this session behind the progress overlay; with
        // mFinishActivity still false, its completion only hides the overlay.
        mRemovingCapturingPartialDataAsyncTask = new RemovingCapturingPartialDataAsyncTask();
        mRemovingCapturingPartialDataAsyncTask.execute();

        // Ends the capture when the upload service broadcasts its message; the action is compared
        // ignoring case, and the receiver is registered only between onResume and onPause.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equalsIgnoreCase(UploadService.UPLOAD_MESSAGE)) {
                    finish();
                }
            }
        };

        // Dialog to warn user of bandwidth usage
        if (!DaonLabApplication.getApplication().isWiFiConnected() && bWiFiWarning) {
            // Runs after initFragmentsList because bWiFiWarning is set there; the first listener
            // is null and the second one finishes the activity, so only that choice ends the
            // capture.
            DialogTools.createDialog(this, getString(R.string.dialog_title_warning),
                    getString(R.string.wifi_usage_warning_msg), getString(R.string.ok),
                    getString(R.string.cancel), null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, false).show();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under KEY_CURRENT_FRAGMENT; getSavedCurrentFragmentPositionInList reads this key
        // back and falls back to 0.
        outState.putInt(KEY_CURRENT_FRAGMENT, mCurrentFragmentPositionInList);
    }

    /**
     * Cancels the capture: marks the activity for finishing, records a cancel time and starts a
     * fresh cleanup task whose completion calls finish.
     */
    void stopCurrentCapture() {
        mFinishActivity = true;
        // The current timestamp is stored only when the user is past the first fragment; at
        // position 0, or -1 before any fragment was shown, the string -1 is stored.
        SessionPreferences.setCancelStartTime(mCurrentFragmentPositionInList > 0 ? DateUtils.getTimeStampMS() : "-1");
        mRemovingCapturingPartialDataAsyncTask = new CapturingActivity.RemovingCapturingPartialDataAsyncTask();
        mRemovingCapturingPartialDataAsyncTask.execute();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the capture, unless a task opened a screen for its result
        // (the document scanner). The flag keeps this from running twice when the user has
        // already confirmed the exit dialog.
        if (!mFinishActivity && !mWaitingForResult) {
            stopCurrentCapture();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadService.UPLOAD_MESSAGE);
        // Registered on every resume and removed on every pause, so the receiver is active only
        // while this screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the driver opened in onCreate.
        mDbDriver.releaseResources();
        mHandler.removeCallbacks(null);
    }


    @Override
    public void onBackPressed() {
        // While the progress overlay is up, back presses are ignored; otherwise the exit dialog
        // asks whether to cancel the capture.
        if (mDisableBackActionOnProgress) {
            return;
        }
        if (!mUploadingScreenWasShown) {
            showExitDialog();
        }
    }

    /* +++++++++++++++++++++ Override method(s) +++++++++++++++++++++ */


    /* +++++++++++++++++++++ Basic method(s) +++++++++++++++++++++ */

    public static Intent getIntent(Context context, String projectTaskId, String projectSessionId, String projectSessionNumber) {
        // Builds the launch intent; the three extras are the ones checkExtras reads. This static
        // overload takes arguments and is separate from Activity.getIntent().
        Intent resultIntent = new Intent(context, CapturingActivity.class);
        resultIntent.putExtra(KEY_PROJECT_TASK_ID, projectTaskId);
        resultIntent.putExtra(KEY_PROJECT_SESSION_ID, projectSessionId);
        resultIntent.putExtra(KEY_PROJECT_SESSION_NUMBER,projectSessionNumber);
        return resultIntent;
    }


    private void checkExtras() {
        // A missing intent or missing extras leave the ids null, and initFragmentsList then builds
        // no fragments.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }

        Bundle bundle = getIntent().getExtras();

        // Each id is read only when its key is present, so an absent key keeps the field null.
        if (bundle.containsKey(KEY_PROJECT_TASK_ID)) {
            mProjectTaskId = bundle.getString(KEY_PROJECT_TASK_ID);
        }

        if (bundle.containsKey(KEY_PROJECT_SESSION_ID)) {
            mProjectSessionId = bundle.getString(KEY_PROJECT_SESSION_ID);
        }

        if (bundle.containsKey(KEY_PROJECT_SESSION_NUMBER)) {
            mProjectSessionNumber = bundle.getString(KEY_PROJECT_SESSION_NUMBER);
        }

    }


    /**
     * Loads every row whose project_task_id equals mProjectTaskId from each of the seven task
     * tables and concatenates them, audio first and document capture last; enabled flags are
     * applied later, and initFragmentsList orders them by orderNo.
     */
    private List<ModelEntityInterface> getCaptureTaskList() {
        List<ModelEntityInterface> resultList = new ArrayList<>();

        // The column name is bracket-quoted and the id is bound as a selection argument.
        String selectionString = String.format("[%s]=?", "project_task_id");
        String[] argsList = {mProjectTaskId};

        List<ModelEntityInterface> audioTaskList = mDbDriver.getModelEntitiesList(new AudioTaskTableDefinition(),
                selectionString, argsList, null, null, null);

        selectionString = String.format("[%s]=?", "project_task_id");
        argsList = new String[]{mProjectTaskId};

        List<ModelEntityInterface> videoTaskList = mDbDriver.getModelEntitiesList(new VideoTaskTableDefinition(),
                selectionString, argsList, null, null, null);

        selectionString = String.format("[%s]=?", "project_task_id");
        argsList = new String[]{mProjectTaskId};

        List<ModelEntityInterface> photoTaskList = mDbDriver.getModelEntitiesList(new PictureTaskTableDefinition(),
                selectionString, argsList, null, null, null);

        selectionString = String.format("[%s]=?", "project_task_id");
        argsList = new String[]{mProjectTaskId};

        List<ModelEntityInterface> flashingVideoTaskList = mDbDriver.getModelEntitiesList(new FlashingVideoTaskTableDefinition(),
                selectionString, argsList, null, null, null);


        selectionString = String.format("[%s]=?", "project_task_id");
        argsList = new String[]{mProjectTaskId};

        List<ModelEntityInterface> behaviorTaskList = mDbDriver.getModelEntitiesList(new LandalioTaskTableDefinition(),
                selectionString, argsList, null, null, null);

        selectionString = String.format("[%s]=?", "project_task_id");
        argsList = new String[]{mProjectTaskId};

        List<ModelEntityInterface> pictureDocTaskList = mDbDriver.getModelEntitiesList(new PictureDocTaskTableDefinition(),
                selectionString, argsList, null, null, null);

        // Reuses the previous argsList, which still holds mProjectTaskId.
        selectionString = String.format("[%s]=?", "project_task_id");
        List<ModelEntityInterface> docPhotosList = mDbDriver.getModelEntitiesList(new PictureDocumentCaptureTaskTableDefinition(),
                selectionString, argsList, null, null, null);

        resultList.addAll(audioTaskList);
        resultList.addAll(videoTaskList);
        resultList.addAll(photoTaskList);
        resultList.addAll(flashingVideoTaskList);
        resultList.addAll(behaviorTaskList);
        resultList.addAll(pictureDocTaskList);
        resultList.addAll(docPhotosList);

        return resultList;
    }

    /**
     * Counts the capture tasks of this session that already have saved data and turns that count
     * into a fragment index. For example, saved audio and video data give 2, so the capture starts
     * at index 4, the info fragment of the third task.
     */
    private int getCapturedTaskFromSession(String projectSessionId) {
        int result = 0;

        // When session data is to be deleted, the capture starts from the first fragment.
        if (Utils.deleteSessionData())
            return 0;
        String selectionString = String.format("[%s]=?", "project_session_id");
        String[] argsList = {projectSessionId};
        result += mDbDriver.getModelEntitiesSize(new AudioDataTableDefinition(), selectionString, argsList, null, null, null);

        selectionString = String.format("[%s]=?", "project_session_id");
        result += mDbDriver.getModelEntitiesSize(new VideoDataTableDefinition(), selectionString, argsList, null, null, null);

        selectionString = String.format("[%s]=?", "project_session_id");
        result += mDbDriver.getModelEntitiesSize(new PictureDataTableDefinition(), selectionString, argsList, null, null, null);

        selectionString = String.format("[%s]=?", "project_session_id");
        result += mDbDriver.getModelEntitiesSize(new FlashingVideoDataTableDefinition(), selectionString, argsList, null, null, null);

        selectionString = String.format("[%s]=?", "project_session_id");
        result += mDbDriver.getModelEntitiesSize(new LandalioDataTableDefinition(), selectionString, argsList, null, null, null);

        selectionString = String.format("[%s]=?", "project_session_id");
        // Picture doc data is counted by distinct picture_doc_task_id, so a task with several
        // saved rows counts once; the other tables count rows.
        result += mDbDriver.getDistinctForColumn(new PictureDocDataTableDefinition(), selectionString, argsList, "picture_doc_task_id").size();

        selectionString = String.format("[%s]=?", "project_session_id");
        result += mDbDriver.getModelEntitiesSize(new PictureDocumentCaptureDataTableDefinition(), selectionString, argsList, null,null, null);

        // Each captured task occupies an info fragment and a capture fragment
        return result * 2;
    }

    /**
     * Collects the orderNo of each task whose type is enabled on mProjectTask, skipping null
     * entries and disabled types and keeping duplicates. Once sorted, this list drives both the
     * fragment order and the total shown in titles.
     */
    private List<Integer> buildOrderNumberList(List<ModelEntityInterface> captureTaskList) {
        List<Integer> resultList = new ArrayList<>();

        for (ModelEntityInterface modelEntity : captureTaskList) {
            if (modelEntity == null) {
                continue;
            }

            Class<?> modelClass = modelEntity.getClass();

            // Exact class comparison, so only these concrete task classes match.
            if (modelClass == AudioTask.class && mProjectTask.audioEnabled) {
                resultList.add(((AudioTask) modelEntity).orderNo);
            } else if (modelClass == VideoTask.class && mProjectTask.videoEnabled) {
                resultList.add(((VideoTask) modelEntity).orderNo);
            } else if (modelClass == PictureTask.class && mProjectTask.photoEnabled) {
                resultList.add(((PictureTask) modelEntity).orderNo);
            } else if (modelClass == FlashingVideoTask.class && mProjectTask.flashingVideoEnabled) {
                resultList.add(((FlashingVideoTask) modelEntity).orderNo);
            } else if (modelClass == LandalioTask.class && mProjectTask.behavioralEnabled) {
                resultList.add(((LandalioTask) modelEntity).orderNo);
            } else if (modelClass == PictureDocTask.class && mProjectTask.photoDocumentEnabled) {
                resultList.add(((PictureDocTask) modelEntity).orderNo);
            } else if (modelClass == PictureDocumentCaptureTask.class && mProjectTask.photoDocumentCaptureEnabled) {
                resultList.add(((PictureDocumentCaptureTask) modelEntity).orderNo);
            }
        }

        return resultList;
    }

    private void initFragmentsList() {
        if (mProjectTaskId == null || mProjectTaskId.isEmpty())
            return;
        if (mProjectSessionId == null || mProjectSessionId.isEmpty())
            return;

        // Loads the project task whose enabled flags decide which task types become fragments;
        // mProjectTask is also read by buildOrderNumberList and removeCapturingSessionDataFromDB.
        mProjectTask = (ProjectTask) mDbDriver.getModelEntityById(new ProjectTaskTableDefinition(), mProjectTaskId);

        if (mProjectTask == null)
            return;

        List<ModelEntityInterface> captureTaskList = getCaptureTaskList();
        List<Integer> orderNumberList = buildOrderNumberList(captureTaskList);
        // Ascending order puts lower order numbers first, whichever table a task came from.
        Collections.sort(orderNumberList);
        long orderNo;
        String projectTaskId;
        String projectSessionId;
        String captureTaskId;
        // For each order number in turn, every entity with that orderNo gets an info fragment and
        // then its capture fragment, plus two titles. The titles number tasks from 1 and use the
        // count of enabled tasks. For example, the second of three tasks reads 2 and 3.
        for (int pointer = 0; pointer < orderNumberList.size(); pointer++) {
            orderNo = orderNumberList.get(pointer);

            for (ModelEntityInterface modelEntity : captureTaskList) {
                Class<?> modelClass = modelEntity.getClass();

                if (modelClass == AudioTask.class && mProjectTask.audioEnabled) {
                    AudioTask audioTask = (AudioTask) modelEntity;
                    if (audioTask.orderNo == orderNo) {
                        // The info fragment gets a type key and the session number; the capture
                        // fragment gets the ids and the order number as a string.
                        mFragmentList.add(InfoCapturingFragment.newInstance("InfoAudio", mProjectSessionNumber));
                        projectTaskId = mProjectTask.id;
                        // The capture task id is the task id with the project task id appended;
                        // for example, task 5 in project task 9 gives 59.
                        captureTaskId = audioTask.id + projectTaskId;
                        projectSessionId = mProjectSessionId;
                        mFragmentList.add(AudioCapturingFragment.newInstance(projectTaskId, captureTaskId, String.valueOf(orderNo), projectSessionId));
                        // Both titles use the same position and total; only the second title
                        // depends on the task type.
                        mMenuTitleList.add(String.format(getString(R.string.capture_introduction), pointer + 1, orderNumberList.size()));
                        mMenuTitleList.add(String.format(getString(R.string.capture_audio_menu_title), pointer + 1, orderNumberList.size()));
                    }
                } else if (modelClass == VideoTask.class && mProjectTask.videoEnabled) {
                    VideoTask videoTask = (VideoTask) modelEntity;
                    if (videoTask.orderNo == orderNo) {
                        // Video, photo, flashing video and both document kinds set bWiFiWarning,
                        // which onCreate checks before showing the bandwidth dialog.
                        bWiFiWarning = true;
                        mFragmentList.add(InfoCapturingFragment.newInstance("InfoVideo", mProjectSessionNumber));
                        projectTaskId = mProjectTask.id;
                        captureTaskId = videoTask.id + projectTaskId;
                        projectSessionId = mProjectSessionId;
                        mFragmentList.add(VideoCapturingFragment.newInstance(projectTaskId, captureTaskId, String.valueOf(orderNo), projectSessionId));
                        mMenuTitleList.add(String.format(getString(R.string.capture_introduction), pointer + 1, orderNumberList.size()));
                        mMenuTitleList.add(String.format(getString(R.string.capture_video_menu_title), pointer + 1, orderNumberList.size()));
                    }
                } else if (modelClass == PictureTask.class && mProjectTask.photoEnabled) {
                    PictureTask photoTask = (PictureTask) modelEntity;
                    if (photoTask.orderNo == orderNo) {
                        bWiFiWarning = true;
                        mFragmentList.add(InfoCapturingFragment.newInstance("InfoPhoto", mProjectSessionNumber));
                        projectTaskId = mProjectTask.id;
                        captureTaskId = photoTask.id + projectTaskId;
                        projectSessionId = mProjectSessionId;
                        mFragmentList.add(PictureCapturingFragment.newInstance(projectTaskId, captureTaskId, String.valueOf(orderNo), projectSessionId));
                        mMenuTitleList.add(String.format(getString(R.string.capture_introduction), pointer + 1, orderNumberList.size()));
                        mMenuTitleList.add(String.format(getString(R.string.capture_photo_menu_title), pointer + 1, orderNumberList.size()));
                    }
                } else if (modelClass == FlashingVideoTask.class && mProjectTask.flashingVideoEnabled) {
                    FlashingVideoTask flashingVideoTask = (FlashingVideoTask) modelEntity;
                    if (flashingVideoTask.orderNo == orderNo) {
                        bWiFiWarning = true;
                        mFragmentList.add(InfoCapturingFragment.newInstance("InfoFlashingVideo", mProjectSessionNumber));
                        projectTaskId = mProjectTask.id;
                        captureTaskId = flashingVideoTask.id + projectTaskId;
                        projectSessionId = mProjectSessionId;
                        mFragmentList.add(FlashingVideoCapturingFragment.newInstance(projectTaskId, captureTaskId, String.valueOf(orderNo), projectSessionId));
                        mMenuTitleList.add(String.format(getString(R.string.capture_introduction), pointer + 1, orderNumberList.size()));
                        mMenuTitleList.add(String.format(getString(R.string.capture_flashing_video_menu_title), pointer + 1, orderNumberList.size()));
                    }
                } else if (modelClass == LandalioTask.class && mProjectTask.behavioralEnabled) {
                    LandalioTask landalioTask = (LandalioTask) modelEntity;
                    if (landalioTask.orderNo == orderNo) {
                        mFragmentList.add(InfoCapturingFragment.newInstance("InfoBehavior", mProjectSessionNumber));
                        projectTaskId = mProjectTask.id;
                        captureTaskId = landalioTask.id + projectTaskId;
                        projectSessionId = mProjectSessionId;
                        mFragmentList.add(BehaviorCaptureFragment.newInstance(projectTaskId, captureTaskId, String.valueOf(orderNo), projectSessionId));
                        mMenuTitleList.add(String.format(getString(R.string.capture_introduction), pointer + 1, orderNumberList.size()));
                        mMenuTitleList.add(String.format(getString(R.string.capture_behavior_title), pointer + 1, orderNumberList.size()));
                    }
                } else if (modelClass == PictureDocTask.class && mProjectTask.photoDocumentEnabled) {
                    PictureDocTask docTask = (PictureDocTask) modelEntity;

                    if (docTask.orderNo == orderNo) {
                        bWiFiWarning = true;
                        mFragmentList.add(InfoCapturingFragment.newInstance("InfoFaceDoc", mProjectSessionNumber));
                        projectTaskId = mProjectTask.id;
                        captureTaskId = docTask.id + projectTaskId;
                        projectSessionId = mProjectSessionId;
                        mFragmentList.add(PictureDocCaptureFragment.newInstance(projectTaskId, captureTaskId, String.valueOf(orderNo), projectSessionId));
                        mMenuTitleList.add(String.format(getString(R.string.capture_introduction), pointer + 1, orderNumberList.size()));
                        mMenuTitleList.add(String.format(getString(R.string.capture_pic_doc_title), pointer + 1, orderNumberList.size()));
                    }
                } else if (modelClass == PictureDocumentCaptureTask.class && mProjectTask.photoDocumentCaptureEnabled) {
                    PictureDocumentCaptureTask docTask = (PictureDocumentCaptureTask) modelEntity;

                    if (docTask.orderNo == orderNo) {
                        bWiFiWarning = true;
                        mFragmentList.add(InfoCapturingFragment.newInstance("InfoDocument", mProjectSessionNumber));
                        projectTaskId = mProjectTask.id;
                        captureTaskId = docTask.id + projectTaskId;
                        projectSessionId = mProjectSessionId;
                        mFragmentList.add(DocumentCaptureFragment.newInstance(projectTaskId, captureTaskId,String.valueOf(orderNo), projectSessionId));
                        mMenuTitleList.add(String.format(getString(R.string.capture_introduction), pointer + 1, orderNumberList.size()));
                        mMenuTitleList.add(String.format(getString(R.string.capture_document_title), pointer + 1, orderNumberList.size()));
                    }
                }
            }

        }

        // With behavior capture enabled, the current pay reference index is copied into its
        // temporary slot before any fragment runs.
        if (mProjectTask.behavioralEnabled) {
            SessionPreferences.saveTempPayRefIndex(SessionPreferences.getPayRefIndex());
        }

        // The upload info fragment is appended whenever at least one task type is enabled, even if
        // no task of that type was found; it is the last index, where showNext finishes the
        // activity.
        if (mProjectTask.videoEnabled || mProjectTask.audioEnabled || mProjectTask.photoEnabled ||
                mProjectTask.flashingVideoEnabled || mProjectTask.behavioralEnabled || mProjectTask.photoDocumentEnabled || mProjectTask.photoDocumentCaptureEnabled) {
            mFragmentList.add(InfoCapturingFragment.newInstance("InfoUploadData", mProjectSessionNumber));
            mMenuTitleList.add(getString(R.string.capture_process_complete));
        }
    }

    /**
     * Returns the index saved by onSaveInstanceState, or 0 when there is no bundle or no saved
     * key.
     */
    private int getSavedCurrentFragmentPositionInList(Bundle savedInstanceState) {
        int result = 0;

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_FRAGMENT)) {
            result = savedInstanceState.getInt(KEY_CURRENT_FRAGMENT);
        }

        return result;
    }

    private void initFrameLayout(Bundle savedInstanceState) {
        if (mFragmentList == null || mFragmentList.isEmpty()) {
            return;
        }

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        // The start position comes from the session's saved data, so a session that already has
        // data starts past its captured tasks; it must stay within mFragmentList for the get
        // below.
        mCurrentFragmentPositionInList = getCapturedTaskFromSession(mProjectSessionId);

        fragmentTransaction.replace(R.id.frameLayout, mFragmentList.get(mCurrentFragmentPositionInList));
        fragmentTransaction.commit();

        // The title list shares indices with the fragment list.
        mMenuTitle.setText(mMenuTitleList.get(mCurrentFragmentPositionInList));
    }


    /**
     * Each step replaces the frame's content without a back stack entry, so only the current
     * fragment is attached.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.commit();
    }


    private void mapUI() {
        mFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        mTopContainer = findViewById(R.id.topContainer);

        mMenuTitle = (TextViewDaon) findViewById(R.id.menuTitle);
        // Orange until the last step; showNext switches it to white when moving to the upload info
        // fragment.
        mMenuTitle.setTextColor(Utils.getColor(R.color.daon_orange));
    }


    /**
     * Shows the fragment frame again and re-enables back; called by hideProgress and after each
     * cleanup that does not finish the activity.
     */
    private void hideMessageLayout() {
        mHandler.removeCallbacks(null);
        mDisableBackActionOnProgress = false;
        mUploadingScreenWasShown = false;
        mFrameLayout.setVisibility(View.VISIBLE);
    }

    /* +++++++++++++++++++++ Basic method(s) +++++++++++++++++++++ */


    /* +++++++++++++++++++++ Navigation implementation method(s) +++++++++++++++++++++ */

    @Override
    public void showProgress(int postDelay) {
        // The overlay appears after postDelay milliseconds; even a delay of 0 is posted, so it
        // runs after the current main-thread work. The null checks cover a call before mapUI.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(null);
                if (mFrameLayout == null || mTopContainer == null) {
                    return;
                }
                mDisableBackActionOnProgress = true;
                mUploadingScreenWasShown = false;
                mFrameLayout.setVisibility(View.GONE);
                mTopContainer.setVisibility(View.VISIBLE);
            }
        }, postDelay);
    }


    @Override
    public void hideProgress() {
        hideMessageLayout();
    }


    @Override
    public void showNext() {
        // At the last index, the upload info fragment, the flow ends by finishing. Example: with
        // three tasks the list holds seven fragments, so moving from index 5 to 6 marks the
        // session passed, and showNext at index 6 finishes.
        if (mCurrentFragmentPositionInList == mFragmentList.size() - 1) {
            finish();
        } else {
            if (mCurrentFragmentPositionInList == mFragmentList.size() - 2) {
                // Moving onto the final fragment marks the session passed in the database before
                // that fragment is shown.
                updateData();
                mMenuTitle.setTextColor(Utils.getColor(R.color.text_white_color));
            }

            // The pre-increment advances the shared index before both the fragment and its title
            // are read.
            replaceFragment(mFragmentList.get(++mCurrentFragmentPositionInList));
            mMenuTitle.setText(mMenuTitleList.get(mCurrentFragmentPositionInList));
        }
    }

    /**
     * Loads the current session, stamps it passed with the current time and the server date
     * pattern, saves it and records it as the last session; a missing session row skips all three.
     */
    private void updateData(){
        ProjectSession projectSession = (ProjectSession) mDbDriver.getModelEntityById(new ProjectSessionTableDefinition(),mProjectSessionId);

        if (projectSession == null)
            return;

        projectSession.setSessionPassed(System.currentTimeMillis(), getString(R.string.server_date_pattern));
        mDbDriver.updateModelEntity(new ProjectSessionTableDefinition(),projectSession);
        SessionPreferences.saveLastProjectSessionId(mProjectSessionId);
    }

    /**
     * Confirm listener of the exit dialog; runs the same cancel path as onStop.
     */
    DialogInterface.OnClickListener mExitDialogConfirmAction = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            stopCurrentCapture();
        }
    };


    /* +++++++++++++++++++++ Navigation implementation method(s) +++++++++++++++++++++ */


    /* +++++++++++++++++++++ Dialog method(s) +++++++++++++++++++++ */

    private void showExitDialog() {
        // Empty title with the capture warning as message; only the confirm listener is set.
        DialogTools.createDialog(this, "",
                getString(R.string.capture_warning_msg), getString(R.string.yes), getString(R.string.no),
                mExitDialogConfirmAction, null, false).show();
    }

    /* +++++++++++++++++++++ Dialog method(s) +++++++++++++++++++++ */


    /* +++++++++++++++++++++ Internal class(s) +++++++++++++++++++++ */

    private void removeCapturingSessionDataFromDB() {
        // Runs on the cleanup task's background thread. Nothing is removed without a loaded
        // project task, while the upload service runs, or while data still waits for upload;
        // otherwise the session's uploaded data is removed.
        if (mProjectTask == null)
            return;


        if (UploadService.mbIsServiceRunning || UploadManager.isDataForUploadPresent())
            return;


        UploadManager.removeUploadedData(mProjectSessionId);


    }


    /**
     * Cleanup with an overlay: onPreExecute shows the progress overlay on the main thread,
     * doInBackground removes uploaded session data, and completion or cancellation then finishes
     * the activity when mFinishActivity is set, or otherwise hides the overlay.
     */
    private class RemovingCapturingPartialDataAsyncTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Delay 0, so the overlay is queued at once; back presses stay blocked from then until
            // hideMessageLayout.
            showProgress(0);
        }


        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before its work starts skips the removal; onCancelled then runs
            // instead of onPostExecute.
            if (isCancelled()) {
                return null;
            }

            removeCapturingSessionDataFromDB();

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Set by stopCurrentCapture, so a cancel ends with finish once the cleanup is done.
            if (mFinishActivity) {
                finish();
                return;
            }

            // Queued on the main handler behind any pending showProgress runnable with no delay,
            // so the overlay is hidden after it was shown.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideMessageLayout();
                }
            });
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Same outcome as onPostExecute, so a cancelled cleanup still finishes the activity or
            // restores the screen.
            if (mFinishActivity) {
                finish();
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideMessageLayout();
                }
            });
        }
    }

    /* +++++++++++++++++++++ Internal class(s) +++++++++++++++++++++ */


    /* +++++++++++++++++++++ Result submit method(s) +++++++++++++++++++++ */

    @Override
    public void submitStringResult(String result) {
        // Forwards the result to the fragment at the current index; this needs a fragment on
        // screen, because the index is -1 otherwise.
        mFragmentList.get(mCurrentFragmentPositionInList).submitStringResult(result);
    }

    @Override
    public void resetBehaviorCaptureStateResult(long currentRef, boolean comingFromTypingTask) {
        // Behavior capture state changes go to the current fragment in the same way.
        mFragmentList.get(mCurrentFragmentPositionInList).resetBehaviorCaptureStateResult(currentRef, comingFromTypingTask);
    }

    @Override
    public void startBehaviorCaptureState(long payRefIndex, boolean standByState) {
        mFragmentList.get(mCurrentFragmentPositionInList).startBehaviorCaptureState(payRefIndex, standByState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Set before launching, so the onStop that follows does not cancel the capture.
        mWaitingForResult = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on return, so leaving the screen later cancels the capture again.
        mWaitingForResult = false;
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the fragment at the current index; a null entry is skipped.
        CapturingBaseFragment currentFragment = mFragmentList.get(mCurrentFragmentPositionInList);

        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    /* +++++++++++++++++++++ Result submit method(s) +++++++++++++++++++++ */
}
