/*
 * Records one spoken prompt for an audio capture task, lets the user replay it, and stores a
 * record of the file in the database before moving to the next capture step. The audio task chosen
 * by mCaptureTaskId decides the mode: a digit phrase scrolls its digits past one per second while
 * recording, and a text phrase shows the quoted sentence. Clicks toggle recording and playback
 * through the two manager objects, whose callbacks switch the screen back on the main thread. Two
 * handlers work alongside the recording: one stops it after a timeout, the other drives the digit
 * ticker.
 */
package com.qualevik.daonlab.capturing.audio;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qualevik.daonlab.DaonLabApplication;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.capturing.CapturingActivity;
import com.qualevik.daonlab.capturing.CapturingBaseFragment;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.audio_data.AudioData;
import com.qualevik.daonlab.model.audio_data.AudioDataTableDefinition;
import com.qualevik.daonlab.model.audio_task.AudioTask;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.project_task.ProjectTaskTableDefinition;
import com.qualevik.daonlab.tools.DateUtils;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.tools.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * Use the {@link AudioCapturingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AudioCapturingFragment extends CapturingBaseFragment implements
        View.OnClickListener,
        AudioPlayingManager.OnPlayerStateChangedListener,
        AudioRecordingManager.OnAudioRecorderStateChangedListener {

    /**
     * Message code for the auto-stop posted to mAudioTimeoutHandler; the digit ticker uses the
     * separate code 1000 on its own handler.
     */
    private static final int TIMEOUT_MSG = 10;
    private static final String FILE_NAME_ROOT = "audio_task_";
    private static final String FILE_NAME_EXT = ".wav";
    private String mAudioFileName;

    private ImageView mRecordBtn;
    private ImageView mPlayBtn;
    private ImageView mRecordSoundLevel;
    private TextViewDaon mPhrasePrompt;

    private View mButtonsContainer;
    private TextViewDaon mTaskStatusInfo;

    private View mReplayContainer;
    private TextViewDaon mReplayText;
    private TextViewDaon mActionInfo;

    private View mDigitContainer;
    private TextViewDaon mLeftDigitView1;
    private TextViewDaon mLeftDigitView2;
    private TextViewDaon mCurrentDigitView;
    private TextViewDaon mRightDigitView1;
    private TextViewDaon mRightDigitView2;

    /**
     * mVoiceIsRecording tracks an active recording; mRecordAvailable becomes true only when a
     * running recording is stopped by the user or the timeout, and it gates both playback and
     * continuing.
     */
    private boolean mVoiceIsRecording = false;
    private boolean mRecordAvailable = false;

    private boolean mRecordIsPlaying = false;
    private boolean isDigitPhrase = true;

    private AudioTask mAudioTask;
    private List<AudioData> mAudioDataList;

    private AudioRecordingManager mAudioRecordingManager;
    private AudioPlayingManager mAudioPlayingManager;

    private String mInstruction = "";

    private DaonLabApplication mDaonLabApplication;
    private Handler mHandler;
    private Handler mAudioTimeoutHandler;
    private Handler mDigitPhraseHandler;
    /**
     * Index of the digit that the next tick of mDigitPhraseHandler will highlight; reset to 0 each
     * time a recording starts.
     */
    int phraseCounter = 0;
    /**
     * A single fair permit, so an overlapping call to recordingAction finds it taken and does
     * nothing instead of toggling twice.
     */
    private Semaphore semaphore;

    public AudioCapturingFragment() {
        // Required empty public constructor
        mDaonLabApplication = DaonLabApplication.getApplication();
        // Handlers built without a Looper bind to the constructing thread's looper, so their
        // callbacks and messages run on the thread that created the fragment.
        mHandler = new Handler();
        mAudioTimeoutHandler = new AudioTimeoutHandler(this);
        semaphore = new Semaphore(1, true);
        // Each message shows the digit at phraseCounter and then advances it; setDigitPhraseView
        // decides whether to post the next one-second tick.
        mDigitPhraseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                setDigitPhraseView(phraseCounter);
                phraseCounter++;
            }
        };
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param projectTaskId  Parameter 1.
     * @param captureTaskId  Parameter 2.
     * @param orderNo        Parameter 3.
     * @param projectSessionId Parameter 4.
     * @return A new instance of fragment AudioCapturingFragment.
     */
    public static AudioCapturingFragment newInstance(String projectTaskId, String captureTaskId, String orderNo, String projectSessionId) {
        // The identifiers go into the argument bundle rather than fields so they are restored when
        // the framework recreates the fragment through the empty constructor.
        AudioCapturingFragment fragment = new AudioCapturingFragment();
        Bundle args = new Bundle();
        args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_TASK_ID", projectTaskId);
        args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_ID", projectSessionId);
        args.putString("com.qualevik.daonlab.capturing.KEY_CAPTURE_TASK_ID", captureTaskId);
        args.putString("com.qualevik.daonlab.capturing.KEY_ORDER_NO", orderNo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted; otherwise it starts the system
     * permission request, whose answer goes to CapturingActivity, and returns false so the caller
     * skips recording this time.
     */
    private boolean audioRecordingPermissionIsGranted() {
        String[] appPermissions = {Manifest.permission.RECORD_AUDIO};
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                appPermissions[0]);
        boolean hasPermissions = permissionCheck == PackageManager.PERMISSION_GRANTED;
        if (!hasPermissions) {
            ActivityCompat.requestPermissions(getActivity(), appPermissions,
                    CapturingActivity.REQUEST_HANDLE_AUDIO_RECORDING_PERMISSION);
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkExtras();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_capturing, container, false);
        // Without a matching audio task there is nothing to capture, so the activity is closed and
        // the unmapped view returned; later lifecycle methods see null managers and return early.
        mAudioTask = getAudioTaskById(mCaptureTaskId);
        if (mAudioTask == null) {
            getActivity().finish();
            return view;
        }

        mAudioDataList = new ArrayList<>();
        // Any task type other than "TEXT" is treated as a digit phrase.
        isDigitPhrase = !mAudioTask.type.equals("TEXT");
        if (mAudioTask.instruction == null || mAudioTask.instruction.isEmpty()) {
            mInstruction = getString(R.string.capture_audio_status_msg2);
        } else {
            mInstruction = mAudioTask.instruction;
        }

        mapUI(view);
        // Asks for the permission up front; the result is ignored here because recordingAction
        // checks again on every tap.
        audioRecordingPermissionIsGranted();
        mAudioRecordingManager = new AudioRecordingManager(this, getAudioFrequency());
        mAudioPlayingManager = new AudioPlayingManager(this);
        initUiByFirstAudioTask();

        return view;
    }

    @Override
    public void onPause() {
        // Leaving the screen releases both recorder and player and cancels pending timers. An
        // interrupted recording is discarded and the screen reset, while an interrupted playback
        // falls back to the replay/retake screen since the recording is still there.
        super.onPause();
        if (mAudioRecordingManager == null || mAudioPlayingManager == null) return;
        mAudioRecordingManager.releaseMediaRecorder();
        mAudioPlayingManager.releaseAudioRecorder();
        mAudioTimeoutHandler.removeMessages(TIMEOUT_MSG);
        mDigitPhraseHandler.removeMessages(1000);
        if (mVoiceIsRecording) {
            mVoiceIsRecording = false;
            mRecordAvailable = false;
            setInitialAudioScreen();
        }
        if (mRecordIsPlaying) {
            mRecordIsPlaying = false;
            setReplayRetakeAudioScreen();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(null);
        mAudioTimeoutHandler.removeCallbacks(null);
        mAudioTimeoutHandler.removeMessages(TIMEOUT_MSG);
        mDigitPhraseHandler.removeMessages(1000);
    }

    private void updateAudioFileName() {
        // All takes in this fragment share one name built from the order number, for example order
        // "3" gives FILE_NAME_PATH + "audio_task_3.wav".
        mAudioFileName = String.format("%s%s%s%s", FILE_NAME_PATH, FILE_NAME_ROOT, mOrderNumber, FILE_NAME_EXT);
    }

    /**
     * Orange idle screen; the digit row is first hidden and shown again only for digit phrases,
     * with a preview of the first two digits.
     */
    private void setInitialAudioScreen() {
        mReplayContainer.setVisibility(View.INVISIBLE);
        mButtonsContainer.setVisibility(View.INVISIBLE);
        mDigitContainer.setVisibility(View.GONE);
        mPhrasePrompt.setVisibility(View.VISIBLE);
        if (isDigitPhrase) {
            mDigitContainer.setVisibility(View.VISIBLE);
            setDigitPhraseView(-1);
        }
        mTaskStatusInfo.setVisibility(View.VISIBLE);
        mTaskStatusInfo.setBackgroundColor(Utils.getColor(R.color.daon_orange));
        mTaskStatusInfo.setText(getString(R.string.capture_audio_status_msg1));
        mTaskStatusInfo.setTextColor(Utils.getColor(R.color.text_gray2_color));
        mRecordBtn.setVisibility(View.VISIBLE);
        mRecordBtn.setImageResource(R.drawable.audio_record);
        mActionInfo.setVisibility(View.VISIBLE);
        mActionInfo.setText(getString(R.string.press_to_record));
    }

    /**
     * Red recording screen. Text phrases show the instruction with a stop hint, while digit
     * phrases show a cancel hint because a manual stop in that mode returns to the idle screen
     * instead of offering replay.
     */
    private void setRecordAudioScreen() {
        mButtonsContainer.setVisibility(View.INVISIBLE);
        mReplayContainer.setVisibility(View.INVISIBLE);
        mDigitContainer.setVisibility(View.GONE);
        mPhrasePrompt.setVisibility(View.VISIBLE);
        String instruction = mInstruction;
        String action = getString(R.string.press_to_stop);
        if (isDigitPhrase) {
            action = getString(R.string.press_to_cancel);
            instruction = getString(R.string.capture_audio_status_msg3);
            mDigitContainer.setVisibility(View.VISIBLE);
            setDigitPhraseView(-1);
        }
        mTaskStatusInfo.setVisibility(View.VISIBLE);
        mTaskStatusInfo.setBackgroundColor(Utils.getColor(R.color.daon_red));
        mTaskStatusInfo.setText(instruction);
        mTaskStatusInfo.setTextColor(Utils.getColor(R.color.text_white_color));
        mRecordBtn.setVisibility(View.VISIBLE);
        mRecordBtn.setImageResource(R.drawable.capture_stop_btn);
        mActionInfo.setVisibility(View.VISIBLE);
        mActionInfo.setText(action);
    }

    /**
     * Uses INVISIBLE so the hidden views keep their layout space, unlike setReplayAudioScreen,
     * which collapses them with GONE during playback.
     */
    private void setReplayRetakeAudioScreen() {
        mTaskStatusInfo.setVisibility(View.INVISIBLE);
        mRecordBtn.setVisibility(View.INVISIBLE);
        mPhrasePrompt.setVisibility(View.INVISIBLE);
        mActionInfo.setVisibility(View.INVISIBLE);
        mDigitContainer.setVisibility(View.GONE);

        mReplayContainer.setVisibility(View.VISIBLE);
        mReplayText.setVisibility(View.VISIBLE);
        mButtonsContainer.setVisibility(View.VISIBLE);
        mPlayBtn.setImageResource(R.drawable.replay);
    }

    private void setReplayAudioScreen() {
        mTaskStatusInfo.setVisibility(View.GONE);
        mRecordBtn.setVisibility(View.GONE);
        mPhrasePrompt.setVisibility(View.GONE);
        mButtonsContainer.setVisibility(View.GONE);

        mReplayText.setVisibility(View.GONE);
        mTaskStatusInfo.setVisibility(View.GONE);
        mActionInfo.setVisibility(View.GONE);
        mDigitContainer.setVisibility(View.GONE);
        mPlayBtn.setImageResource(R.drawable.replay_stop_btn);

        mReplayContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views and registers this fragment for all four buttons; it ends on the idle screen
     * so nothing shows before the task data is filled in.
     */
    private void mapUI(View view) {
        mPhrasePrompt = view.findViewById(R.id.phrasePrompt);
        mRecordBtn = view.findViewById(R.id.recordBtn);
        mPlayBtn = view.findViewById(R.id.playBtn);

        mButtonsContainer = view.findViewById(R.id.bottomContainerButtons);
        mTaskStatusInfo = view.findViewById(R.id.taskStatusInfo);

        mReplayContainer = view.findViewById(R.id.replayContainer);
        mReplayText = view.findViewById(R.id.replayText);
        mActionInfo = view.findViewById(R.id.actionInfo);
        View retakeBtn = view.findViewById(R.id.bottomContainerRetake);
        View contBtn = view.findViewById(R.id.bottomContainerCont);

        mLeftDigitView2 = view.findViewById(R.id.leftDigit2);
        mLeftDigitView1 = view.findViewById(R.id.leftDigit1);
        mCurrentDigitView = view.findViewById(R.id.currentDigit);
        mRightDigitView1 = view.findViewById(R.id.rightDigit1);
        mRightDigitView2 = view.findViewById(R.id.rightDigit2);

        mDigitContainer = view.findViewById(R.id.digitContainer);
        mRecordSoundLevel = view.findViewById(R.id.recordSoundLevel);

        mPlayBtn.setOnClickListener(this);
        mRecordBtn.setOnClickListener(this);
        contBtn.setOnClickListener(this);
        retakeBtn.setOnClickListener(this);
        setInitialAudioScreen();
    }

    int getAudioTimeout(String projectTaskId) {
        // The value is in seconds until the final multiply. A digit phrase gets its length plus
        // three, so "12345" gives 8 seconds and 8000 ms; a text phrase gets 10 seconds unless its
        // project task sets a positive audioTimeout.
        int audioTimeoutMs = (isDigitPhrase) ? ((mAudioTask.phrase.length() + 1) + 2) : 10;
        ProjectTask projectTask;
        if (!isDigitPhrase) {
            projectTask =
                    (ProjectTask) mDbDriver.getModelEntityById(new ProjectTaskTableDefinition(), projectTaskId);
            if (projectTask != null && projectTask.audioTimeout > 0)
                audioTimeoutMs = projectTask.audioTimeout;
        }
        return audioTimeoutMs * 1000;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottomContainerCont:
                nextAction();
                break;
            case R.id.bottomContainerRetake:
                setInitialAudioScreen();
                break;
            case R.id.playBtn:
                playingAction();
                break;
            case R.id.recordBtn:
                recordingAction();
                break;
        }
    }

    /**
     * Only acts after a finished recording. setNextAudioTaskData appends the entry and returns
     * false, so the list is then inserted; on success the flow advances, otherwise an error dialog
     * is shown and the user stays on this screen.
     */
    private void nextAction() {
        if(mRecordAvailable) {
            boolean goToNextTask = setNextAudioTaskData();
            if (!goToNextTask) {
                if (saveAudioDataToDatabase()) {
                    showNextCapturingFragment();
                } else {
                    Dialog errorDialog = DialogTools.createConfirmDialog(getActivity(),
                            mDaonLabApplication.getString(R.string.audio_save_error_msg),
                            mDaonLabApplication.getString(R.string.error_has_occured_message),
                            mDaonLabApplication.getString(R.string.ok),
                            null,
                            false);
                    errorDialog.show();
                }
            }
        }
    }

    private boolean saveAudioDataToDatabase() {
        return mDbDriver.insertModelEntityList(new AudioDataTableDefinition(), (List) mAudioDataList);
    }

    private void addAudioDataToList() {
        AudioData data = new AudioData();
        data.fileName = mAudioFileName;
        data.timeStamp = DateUtils.getTimeStamp();
        data.projectSessionId = mProjectSessionId;
        data.audioTaskId = mAudioTask.id;
        // Id joins the session id, "audio" and the order number, for example session "S1" and
        // order 2 give "S1audio2".
        data.id = String.format("%saudio%s", mProjectSessionId, String.valueOf(mOrderNumber));
        data.metadata = " ";
        mAudioDataList.add(data);
    }

    /**
     * Toggles between start and stop while holding the semaphore. On start it arms the timeout and
     * the first digit tick one second later; on stop it cancels both and picks the next screen by
     * phrase type.
     */
    private void recordingAction() {
        if (audioRecordingPermissionIsGranted() && semaphore.tryAcquire()) {
            // a recording is available once a running one gets stopped
            mRecordAvailable = mVoiceIsRecording;
            mVoiceIsRecording = !mVoiceIsRecording;
            recordVoice(mVoiceIsRecording);
            if (mVoiceIsRecording) {
                // Disables the button for 200 ms after starting so a quick double tap cannot stop
                // the recording it just began.
                mRecordBtn.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordBtn.setEnabled(true);
                    }
                }, 200);
            }
            if (mVoiceIsRecording) {
                setRecordAudioScreen();
                mAudioTimeoutHandler.sendMessageDelayed(mAudioTimeoutHandler.obtainMessage(TIMEOUT_MSG), getAudioTimeout(mProjectTaskId));
                phraseCounter = 0;
                mDigitPhraseHandler.sendMessageDelayed(mDigitPhraseHandler.obtainMessage(1000), 1000);
            } else {
                if (isDigitPhrase)
                    setInitialAudioScreen();
                else
                    setReplayRetakeAudioScreen();
                mAudioTimeoutHandler.removeMessages(TIMEOUT_MSG);
                mDigitPhraseHandler.removeMessages(1000);
            }
            semaphore.release(1);
        }
    }

    /**
     * Ignored until a recording exists; each tap flips playback and swaps between the playing and
     * replay/retake screens.
     */
    private void playingAction() {
        if (mRecordAvailable) {
            mRecordIsPlaying = !mRecordIsPlaying;
            playRecordedAudio(mRecordIsPlaying);
            if (mRecordIsPlaying)
                setReplayAudioScreen();
            else
                setReplayRetakeAudioScreen();
        }
    }

    private void recordVoice(boolean isRecording) {
        if (isRecording)
            mAudioRecordingManager.startRecording(mAudioFileName);
        else
            mAudioRecordingManager.stopRecording();
    }

    private void playRecordedAudio(boolean isPlaying) {
        if (isPlaying) {
            mAudioPlayingManager.startPlaying(mAudioFileName);
        } else {
            mAudioPlayingManager.stopPlaying();
        }
    }

    private void initUiByFirstAudioTask() {
        fillUIByAudioTaskData(mAudioTask);
        updateAudioFileName();
    }

    /**
     * A text phrase is shown in quotes, for example hello becomes "hello"; a digit phrase shows
     * the digit instruction and the preview row instead.
     */
    private void fillUIByAudioTaskData(AudioTask task) {
        if (null == task) return;
        if (isDigitPhrase) {
            setDigitPhraseView(-1);
            mPhrasePrompt.setText(getString(R.string.capture_audio_status_msg3));
        } else {
            mPhrasePrompt.setText(String.format("\"%s\"", task.phrase));
        }
    }

    /**
     * The regex splits the phrase before every character but the first, so "123" becomes
     * ["1","2","3"]. Index -1 previews the first two digits on the right. Otherwise digits scroll
     * left: index 0 shows current 1 with 2 and 3 to its right, index 2 shows 1 and 2 to the left
     * of current 3, and index 3 leaves only 2 and 3 on the left with no current digit.
     */
    private void setDigitPhraseView(int index) {
        String digitPhrase = mAudioTask.phrase;
        String splittedPhrase[] = digitPhrase.split("(?!^)");
        mRightDigitView2.setText("");
        mRightDigitView1.setText("");
        mLeftDigitView2.setText("");
        mLeftDigitView1.setText("");
        mCurrentDigitView.setText("");
        if (index == -1) {
            if (splittedPhrase.length > 1) {
                mRightDigitView2.setText((splittedPhrase[1]));
                mRightDigitView1.setText((splittedPhrase[0]));
            } else if (splittedPhrase.length > 0) {
                mRightDigitView1.setText((splittedPhrase[0]));
            }

        } else {
            //left of current digit
            if ((index - 2) >= 0 && (index - 2) < splittedPhrase.length) {
                mLeftDigitView2.setText((splittedPhrase[index - 2]));
            }
            //left of current digit
            if ((index - 1) >= 0 && (index - 1) < splittedPhrase.length) {
                mLeftDigitView1.setText((splittedPhrase[index - 1]));
            }
            //right of current digit
            if ((index + 1) >= 0 && (index + 1) < splittedPhrase.length) {
                mRightDigitView1.setText((splittedPhrase[index + 1]));
            }
            //right of current digit
            if ((index + 2) >= 0 && (index + 2) < splittedPhrase.length) {
                mRightDigitView2.setText((splittedPhrase[index + 2]));
            }
            //current digit
            if (index < splittedPhrase.length) {
                mCurrentDigitView.setText(splittedPhrase[index]);
            }

            //if more digit show update after every second
            if (phraseCounter < splittedPhrase.length)
                mDigitPhraseHandler.sendMessageDelayed(mDigitPhraseHandler.obtainMessage(1000), 1000);
        }
    }

    /**
     * Appends the entry for the finished recording and returns false on every path, so nextAction
     * always goes on to save.
     */
    private boolean setNextAudioTaskData() {
        if (mAudioTask == null) return false;
        manageAudioData();
        return false;
    }

    private void manageAudioData() {
        addAudioDataToList();
    }

    @Override
    public void onAudioPlayingFinished() {
        mRecordIsPlaying = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setReplayRetakeAudioScreen();
            }
        });
    }

    @Override
    public void onAudioPlayingError() {
        mRecordIsPlaying = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showAudioPlayingErrorDialog();
                setReplayRetakeAudioScreen();
            }
        });
    }

    @Override
    public void onAudioRecordingError() {
        mRecordAvailable = false;
        mVoiceIsRecording = false;
        mAudioTimeoutHandler.removeMessages(TIMEOUT_MSG);
        mDigitPhraseHandler.removeMessages(1000);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showAudioRecordingErrorDialog();
                if (mNextBtn != null && mRecordBtn != null && mPlayBtn != null)
                    setInitialAudioScreen();
            }
        });
    }

    @Override
    public void onSoundLevelChange(final int fSoundLevel) {
        // Hands each level to the UI thread, where views and animators are safe to touch whatever
        // thread reports the level.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startAnimation(fSoundLevel);
            }
        });
    }

    /**
     * Static with a weak reference so a delayed timeout message does not keep a destroyed fragment
     * alive; if the fragment is gone the message is ignored.
     */
    private static class AudioTimeoutHandler extends Handler {
        private final WeakReference<AudioCapturingFragment> ACFWeakReference;

        public AudioTimeoutHandler(AudioCapturingFragment recordAudioActivity) {
            ACFWeakReference = new WeakReference<>(recordAudioActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioCapturingFragment acFragment = ACFWeakReference.get();
            if (acFragment != null) {
                // Toggles the running recording off and then forces the replay/retake screen,
                // including for digit phrases, which would otherwise land on the idle screen.
                acFragment.recordingAction();
                acFragment.setReplayRetakeAudioScreen();
            }
        }
    }

    private void showAudioPlayingErrorDialog() {
        Dialog errorDialog = DialogTools.createConfirmDialog(getContext(),
                getString(R.string.audio_play_error_msg),
                getString(R.string.error_has_occured_message),
                getString(R.string.ok),
                null,
                false);
        errorDialog.show();
    }

    private void showAudioRecordingErrorDialog() {
        Dialog errorDialog = DialogTools.createConfirmDialog(getContext(),
                getString(R.string.audio_rec_error_msg),
                getString(R.string.error_has_occured_message),
                getString(R.string.ok),
                null,
                false);
        errorDialog.show();
    }

    /**
     * Returns null when the project task cannot be found; the value is handed unchanged to
     * AudioRecordingManager.
     */
    private String getAudioFrequency() {
        ProjectTask pTask =
                (ProjectTask) mDbDriver.getModelEntityById(new ProjectTaskTableDefinition(), mProjectTaskId);
        return (pTask != null) ? pTask.audioFrequency : null;
    }

    private void startAnimation(int fSoundLevel) {
        // The float cast happens before the division, so the level maps to a scale in 1 to 2. A
        // level of 8192 gives about 0.5 and grows to 1.5, and 16384 or more reaches the cap of 2.
        float scaleValue = (float) fSoundLevel * 2 / Short.MAX_VALUE;
        float growTo = 1 + scaleValue; //2 is the max scale value for animation
        if (growTo > 2f)
            growTo = 2f;

        Log.d("", "scale value " + scaleValue);
        Log.d("", "In startAnimation growTo " + growTo);

        ObjectAnimator growX = ObjectAnimator.ofFloat(mRecordSoundLevel, "scaleX", 1f, growTo);
        ObjectAnimator growY = ObjectAnimator.ofFloat(mRecordSoundLevel, "scaleY", 1f, growTo);

        AnimatorSet growAnimXY = new AnimatorSet();
        growAnimXY.playTogether(growX, growY);
        growAnimXY.setDuration(100);
        growAnimXY.setInterpolator(new LinearInterpolator());


        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(mRecordSoundLevel, "scaleX", growTo, 1f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(mRecordSoundLevel, "scaleY", growTo, 1f);

        AnimatorSet shrinkAnimXY = new AnimatorSet();
        shrinkAnimXY.playTogether(shrinkX, shrinkY);
        shrinkAnimXY.setDuration(100);
        shrinkAnimXY.setInterpolator(new LinearInterpolator());

        shrinkAnimXY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mRecordSoundLevel.setDrawingCacheEnabled(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d("", " Shrink Anim end");
                mRecordSoundLevel.setDrawingCacheEnabled(false);
                mRecordSoundLevel.clearAnimation();
            }
        });

        // The pulse is a 100 ms grow followed by a 100 ms shrink; the shrink starts from the
        // grow's end listener, so the two halves never overlap.
        growAnimXY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mRecordSoundLevel.setDrawingCacheEnabled(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mRecordSoundLevel.setDrawingCacheEnabled(false);
                mRecordSoundLevel.clearAnimation();
                shrinkAnimXY.start();
            }
        });

        growAnimXY.start();
    }
}
