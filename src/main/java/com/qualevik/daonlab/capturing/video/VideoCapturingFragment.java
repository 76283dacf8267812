/*
 * Drives one video capture step: it loads the video task, shows a camera preview, records a clip
 * of the task's duration, lets the user replay or retake it, and on continue stores one VideoData
 * row. mCurrentState moves Idle to Recording to Replay, and a cancel during recording sets Cancel;
 * button handlers, timers and recorder or player callbacks all read or set it. A delayed runnable
 * on mVideoRecordHandler ends each recording, while a background thread ticks the progress bar
 * through ProgressBarHandler until the state leaves Recording. The lifecycle order is checkExtras
 * in onCreate, task loading and view mapping in onCreateView, then camera and sensor start in
 * onResume.
 */
package com.qualevik.daonlab.capturing.video;

import android.Manifest;
import android.animation.LayoutTransition;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.camera.CameraOvalHoleView;
import com.qualevik.daonlab.camera.CameraSourcePreview;
import com.qualevik.daonlab.capturing.CapturingBaseFragment;
import com.qualevik.daonlab.capturing.SensorDataListener;
import com.qualevik.daonlab.capturing.quality.FaceQualityInterface;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.video_data.VideoData;
import com.qualevik.daonlab.model.video_data.VideoDataTableDefinition;
import com.qualevik.daonlab.model.video_task.StartPositionAction;
import com.qualevik.daonlab.model.video_task.VideoTask;
import com.qualevik.daonlab.tools.DateUtils;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.tools.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that records, replays and stores a video capture task.
 * Use the {@link VideoCapturingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class VideoCapturingFragment extends CapturingBaseFragment implements View.OnClickListener, VideoPlayingManager.OnPlayerStateChangedListener,
        VideoRecordingManager.OnVideoRecorderStateChangedListener, SensorDataListener {
    private static final String FILE_NAME_EXT = ".mp4";
    private static final String FILE_NAME_ROOT = "video_task_";

    /**
     * Each press of continue adds one VideoData entry here, and storeData inserts the whole list,
     * so the initial capacity of 1 fits the single-clip case.
     */
    private List<ModelEntityInterface> mVideoDataList;

    private VideoTask mVideoTask;
    /**
     * Created in initVideoCapture, so this stays null if the task lookup failed and the view was
     * never mapped; onDestroyView checks for null before releasing.
     */
    private VideoRecordingManager mVideoRecordMng = null;
    private VideoPlayingManager mVideoPlayMng = null;

    /**
     * Runs the short UI follow-ups such as the 800 ms switch to the replay screen and the player
     * and recorder callbacks; it is cleared in onPause, onStop and onDestroy.
     */
    private Handler mHandler = new Handler();

    /**
     * Holds the end-of-recording runnable and the oval colour change, so clearing it alone cancels
     * both without touching mHandler.
     */
    private Handler mVideoRecordHandler = new Handler();

    /**
     * Toggled on each play press and in both player callbacks, so a finished or failed playback
     * resets it and the next press starts playing again.
     */
    private boolean mRecordIsPlaying = false;

    /**
     * Set by the end-of-recording runnable so the next progress tick snaps the bar to its maximum;
     * startProgress resets it for each new recording.
     */
    private boolean mSetMaxProgress = false;

    /**
     * Read without locking by the progress thread on every loop, which stops ticking once this is
     * no longer Recording.
     */
    protected CurrentVideoState mCurrentState = CurrentVideoState.Idle;
    private TextView mRecordBtn;
    private ImageView mPlayBtn;
    private View mButtonsContainer;
    private ProgressBar mVideoCaptureProgress;
    private View mReplayContainer;
    private CameraOvalHoleView mCameraOvalHoleView;
    private TextViewDaon mReplayText;
    private TextViewDaon mActionInfo;
    private TextViewDaon mPhrasePrompt;
    private View mInstructContainer;


    /**
     * Built from the order number in startRecording, so a retake reuses the same name; playVideo
     * and addDataToList read it.
     */
    protected String mFileName;
    protected String mTimeStamp;

    /**
     * Used both as the progress tick interval and as padding added to the clip length in
     * getVideoDuration.
     */
    private static final int PROGRESS_CAPTURE_TIMEOUT_MS = 50;
    // Handler to control progress bar
    protected Handler mProgressBarHandler = new ProgressBarHandler(this);


    public VideoCapturingFragment() {
        // Creates the list in the constructor so addDataToList can run without a null check.
        mVideoDataList = new ArrayList<>(1);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VideoCapturingFragment.
     */
    public static VideoCapturingFragment newInstance(String projectTaskId, String taskId, String orderNo,
                                                     String projectSessionId) {
        // Packs the four ids into the argument bundle under the capturing keys, where checkExtras
        // reads them back in onCreate.
        VideoCapturingFragment fragment = new VideoCapturingFragment();
        Bundle args = new Bundle();
        args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_TASK_ID", projectTaskId);
        args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_ID", projectSessionId);
        args.putString("com.qualevik.daonlab.capturing.KEY_CAPTURE_TASK_ID", taskId);
        args.putString("com.qualevik.daonlab.capturing.KEY_ORDER_NO", orderNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the ids from the arguments before onCreateView needs mCaptureTaskId and
        // mProjectTaskId.
        checkExtras();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Drops queued runnables so no delayed screen change or recording stop runs while the
        // fragment is stopped.
        mHandler.removeCallbacksAndMessages(null);
        mVideoRecordHandler.removeCallbacksAndMessages(null);
        // Ends sensor capture even if the progress thread has not yet reached its own stop.
        mCaptureSensorData.stopCapturingSensorData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the preview that onPause stopped, and registers this fragment again as the
        // sensor listener that onPause cleared.
        startCameraSource();
        registerForSensorEvents();
        mCaptureSensorData.setSensorDataListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // A recording cut off by pause is cancelled rather than finished, and the screen goes back
        // to its idle layout so the user starts over on return.
        if (mCurrentState == CurrentVideoState.Recording) {
            mVideoRecordMng.stopRecording(VideoRecordingManager.StopMode.CancelRec);
            setInitialVideoScreen();
            mCameraOvalHoleView.stopOvalAnimation();
        }

        // Removing the pending end-of-recording runnable here keeps it from calling stopRecording
        // on a recorder that was already cancelled.
        mHandler.removeCallbacksAndMessages(null);
        mVideoRecordHandler.removeCallbacksAndMessages(null);
        if (mCameraSourcePreview != null) {
            mCameraSourcePreview.stop();
        }
        unregisterForSensorEvents();

        mCaptureSensorData.setSensorDataListener(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mVideoRecordHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases recorder, player, camera source and preview, each guarded by a null check since
        // any may never have been created; the camera fields are nulled so startRecording and
        // playVideo refuse to act.
        unregisterForSensorEvents();

        if (mVideoRecordMng != null) {
            mVideoRecordMng.releaseMediaRecorder();
        }

        if (mVideoPlayMng != null) {
            mVideoPlayMng.releaseMediaPlayer();
        }

        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }

        if (mCameraSourcePreview != null) {
            mCameraSourcePreview.release();
            mCameraSourcePreview = null;
        }
    }

    protected void initVideoCapture(View rootView) {

        // Views are mapped first because mapUI may create the camera source, and the managers get
        // this fragment as their state listener.
        mapUI(rootView);
        mVideoRecordMng = new VideoRecordingManager(this);
        mVideoPlayMng = new VideoPlayingManager(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_video_capturing, container, false);

        // A task id with no matching task closes the hosting activity; the blank root view is
        // still returned to satisfy the framework.
        mVideoTask = getVideoTaskById(mCaptureTaskId);
        if (mVideoTask != null) {
            // The threshold profile is attached to the task before initFaceQuality, which receives
            // it as an argument.
            mVideoTask.qualityThresholdProfile = getQualityThresholdProfileById(mVideoTask.qualityProvider, mVideoTask.id);

            initFaceQuality(rootView, mVideoTask.useQuality, mVideoTask.qualityLivePreview, mVideoTask.qualityUI, mVideoTask.qualityProvider, mVideoTask.qualityThresholdProfile);

            // Both size fields take the same lookup by project task id.
            mVideoSize = getVideoSizeByProjectTaskId(mProjectTaskId);
            mMinVideoSize = getVideoSizeByProjectTaskId(mProjectTaskId);
            mCaptureType = "video";

            initVideoCapture(rootView);

        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return rootView;
    }

    private void setInitialVideoScreen() {
        // Resets the screen to the idle layout with an empty progress bar and a record button, and
        // sets the state to Idle; it is used at startup, on retake, on pause mid-recording, after
        // a cancel and after a recorder error.
        mReplayContainer.setVisibility(View.GONE);
        mVideoCaptureProgress.setVisibility(View.INVISIBLE);
        mVideoCaptureProgress.setProgress(0);
        mButtonsContainer.setVisibility(View.INVISIBLE);
        mCameraOvalHoleView.setVisibility(View.VISIBLE);
        mRecordBtn.setVisibility(View.VISIBLE);
        setFaceQualityUIVisibility(View.VISIBLE);
        mRecordBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.video_record_btn));
        mPhrasePrompt.setVisibility(View.VISIBLE);
        mPhrasePrompt.setText(getString(R.string.capture_video_start_msg));
        mPhrasePrompt.setTextColor(Utils.getColor(R.color.text_gray2_color));
        mPhrasePrompt.setBackgroundColor(Utils.getColor(R.color.daon_orange));
        mActionInfo.setVisibility(View.VISIBLE);
        mActionInfo.setText(getString(R.string.press_to_record));

        // After a cancel, Cancel is overwritten here with Idle; both states let the record button
        // start again.
        mCurrentState = CurrentVideoState.Idle;

        // When the task asks for a start position, the oval is switched to colour mode and given a
        // white background, which startRecording later turns black near the end of the clip.
        if (mVideoTask != null && StartPositionAction.fromString(mVideoTask.startPositionAction) != StartPositionAction.OFF) {
            mCameraOvalHoleView.setOvalType(CameraOvalHoleView.OVAL_COLOR);
            mCameraOvalHoleView.setOvalBackgroundColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        }
    }

    private void setRecordVideoScreen() {
        // Swaps the record button for a cancel button and shows the progress bar; setting
        // Recording here is what lets the progress thread start ticking.
        mButtonsContainer.setVisibility(View.INVISIBLE);
        mReplayContainer.setVisibility(View.INVISIBLE);
        mCameraOvalHoleView.setVisibility(View.VISIBLE);
        mVideoCaptureProgress.setVisibility(View.VISIBLE);

        mRecordBtn.setVisibility(View.VISIBLE);
        setFaceQualityUIVisibility(View.VISIBLE);
        mRecordBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.video_cancel_btn));
        mPhrasePrompt.setVisibility(View.VISIBLE);
        mPhrasePrompt.setBackgroundColor(Utils.getColor(android.R.color.transparent));
        mActionInfo.setVisibility(View.VISIBLE);
        mActionInfo.setText(getString(R.string.press_to_cancel));

        mCurrentState = CurrentVideoState.Recording;

    }

    protected void setFinishRecordVideoScreen() {
        // Shown for the 800 ms between the end of recording and the replay/retake screen, with
        // everything hidden except the green finish message.
        mButtonsContainer.setVisibility(View.INVISIBLE);
        mReplayContainer.setVisibility(View.GONE);
        mVideoCaptureProgress.setVisibility(View.INVISIBLE);
        mRecordBtn.setVisibility(View.INVISIBLE);
        setFaceQualityUIVisibility(View.INVISIBLE);
        mActionInfo.setVisibility(View.INVISIBLE);
        mCameraOvalHoleView.setVisibility(View.INVISIBLE);
        mPhrasePrompt.setVisibility(View.VISIBLE);
        mPhrasePrompt.setText(getString(R.string.capture_video_finish_msg));
        mPhrasePrompt.setTextColor(Utils.getColor(R.color.text_white_color));
        mPhrasePrompt.setBackgroundColor(Utils.getColor(R.color.daon_green1));
    }

    /**
     * Builds the replay/retake screen: the play button is centred over the shaded replay container
     * and the bottom buttons for retake and continue become visible.
     */
    protected void setReplayRetakeVideoScreen() {
        mVideoCaptureProgress.setVisibility(View.INVISIBLE);
        mRecordBtn.setVisibility(View.INVISIBLE);
        setFaceQualityUIVisibility(View.INVISIBLE);
        mPhrasePrompt.setVisibility(View.INVISIBLE);
        mActionInfo.setVisibility(View.INVISIBLE);
        mCameraOvalHoleView.setVisibility(View.INVISIBLE);

        mReplayContainer.setVisibility(View.VISIBLE);
        mReplayContainer.setBackgroundColor(Utils.getColor(R.color.camera_shadow));
        mReplayText.setVisibility(View.VISIBLE);
        mPlayBtn.setImageResource(R.drawable.replay);
        RelativeLayout.LayoutParams rl =  (RelativeLayout.LayoutParams)mPlayBtn.getLayoutParams();
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A rule value of 0 removes bottom alignment that setReplayVideoScreen added, so the
        // button returns to the centre.
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        mPlayBtn.setLayoutParams(rl);
        mButtonsContainer.setVisibility(View.VISIBLE);
    }

    private void setReplayVideoScreen() {
        // Clears the screen for playback, puts the stop button at the bottom by reversing the
        // layout rules set in setReplayRetakeVideoScreen, and makes the container transparent so
        // the clip shows through.
        mVideoCaptureProgress.setVisibility(View.GONE);
        mRecordBtn.setVisibility(View.GONE);
        setFaceQualityUIVisibility(View.GONE);
        mPhrasePrompt.setVisibility(View.GONE);
        mButtonsContainer.setVisibility(View.GONE);
        mReplayText.setVisibility(View.GONE);
        mActionInfo.setVisibility(View.GONE);
        mCameraOvalHoleView.setVisibility(View.GONE);
        mReplayContainer.setVisibility(View.VISIBLE);
        mPlayBtn.setImageResource(R.drawable.replay_stop_btn);
        RelativeLayout.LayoutParams rl =  (RelativeLayout.LayoutParams)mPlayBtn.getLayoutParams();
        rl.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPlayBtn.setLayoutParams(rl);
        mReplayContainer.setBackgroundColor(Utils.getColor(android.R.color.transparent));
        // Sends message 11 to the base class's camera handler.
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(11));
    }

    private void mapUI(View rootView) {
        // Looks up every view from the inflated layout, wires the click listeners, prepares the
        // camera and the optional positioning overlay, and ends on the idle screen.
        mRecordBtn = rootView.findViewById(R.id.recordBtn);
        mPlayBtn = rootView.findViewById(R.id.playBtn);
        mButtonsContainer = rootView.findViewById(R.id.bottomContainerButtons);
        View retakeContainer = rootView.findViewById(R.id.bottomContainerRetake);
        View contContainer = rootView.findViewById(R.id.bottomContainerCont);
        mVideoCaptureProgress = rootView.findViewById(R.id.videoProgress);
        mPhrasePrompt = rootView.findViewById(R.id.phrasePrompt);

        mReplayContainer = rootView.findViewById(R.id.replayContainer);
        mReplayText = rootView.findViewById(R.id.replayText);
        mActionInfo = rootView.findViewById(R.id.actionInfo);
        mCameraOvalHoleView = rootView.findViewById(R.id.cameraOvalHole);
        mCameraSourcePreview = rootView.findViewById(R.id.cameraSourcePreview);

        // Animates size changes of the preview's children.
        mCameraSourcePreview.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        contContainer.setOnClickListener(this);
        retakeContainer.setOnClickListener(this);
        mRecordBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);

        mInstructContainer = rootView.findViewById(R.id.instructContainer);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
        // With permission already granted the camera source is created now; otherwise a request is
        // made, and until a source exists startRecording and playVideo return early.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            requestCameraPermission();
        }
        ImageView positionInstruct = rootView.findViewById(R.id.position_instruct);

        mInstructContainer.setVisibility(View.GONE);
        // DEFAULT and RAISE each pick their own positioning image; any other non-OFF value keeps
        // the layout's image but still shows the overlay.
        if (mVideoTask != null && StartPositionAction.fromString(mVideoTask.startPositionAction) != StartPositionAction.OFF) {
            if (mVideoTask != null && StartPositionAction.fromString(mVideoTask.startPositionAction) == StartPositionAction.DEFAULT) {
                positionInstruct.setImageDrawable(getResources().getDrawable(R.drawable.positioning_opt_1));
            }
            else if (mVideoTask != null && StartPositionAction.fromString(mVideoTask.startPositionAction) == StartPositionAction.RAISE) {
                positionInstruct.setImageDrawable(getResources().getDrawable(R.drawable.positioning_opt_2));
            }
            mInstructContainer.setVisibility(View.VISIBLE);
            // Recording is blocked until the user taps the instruction overlay away.
            mRecordBtn.setEnabled(false);

            mInstructContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInstructContainer.setVisibility(View.GONE);
                    mRecordBtn.setEnabled(true);
                }
            });
        }

        setInitialVideoScreen();

    }

    @Override
    public void onClick(View view) {
        // Record toggles start and cancel, play toggles playback, retake goes back to idle and
        // restarts the preview stopped after recording, and continue saves and moves on.
        switch (view.getId()) {
            case R.id.recordBtn:
                startRecording();
                break;

            case R.id.playBtn:
                playVideo();
                break;

            case R.id.bottomContainerRetake:
                setInitialVideoScreen();
                startCameraSource();
                break;

            case R.id.bottomContainerCont: {
                // The entry is added before storeData so the insert includes it, and the sensor
                // listener is dropped so no further sensor callbacks reach this fragment once it
                // moves on.
                addDataToList();
                mCaptureSensorData.setSensorDataListener(null);
                showNextCapturingFragment();
                storeData();
            }
            break;
        }
    }

    protected int getVideoDuration() {
        // Converts the task's seconds to milliseconds and adds one tick; for duration 5 this gives
        // 5 * 1000 + 50 = 5050 ms.
        return mVideoTask.duration * 1000 + PROGRESS_CAPTURE_TIMEOUT_MS;
    }

    protected String getVideoInstruction() {
        return mVideoTask.instruction;
    }

    protected String buildFileName(String orderNumber) {
        // Joins the base path, the fixed prefix, the order number and the extension; order "3"
        // yields the base path followed by video_task_3.mp4.
        return FILE_NAME_PATH + FILE_NAME_ROOT + orderNumber + FILE_NAME_EXT;
    }

    protected void storeData() {
        mDbDriver.insertModelEntityList(new VideoDataTableDefinition(), mVideoDataList);
    }

    void setOvalBackgroudColor(int color) {
        // Only tasks with a start position action use the coloured oval, so other tasks ignore
        // colour changes.
        if (mVideoTask != null && StartPositionAction.fromString(mVideoTask.startPositionAction) != StartPositionAction.OFF) {
            mCameraOvalHoleView.setOvalBackgroundColor(color);
        }
    }

    private void startRecording() {
        // Both the camera source and the preview are needed for the recorder; without them a press
        // does nothing.
        if (mCameraSource == null || mCameraSourcePreview == null) {
            return;
        }
        // Idle or Cancel starts a new recording; Recording cancels it; in Replay the record button
        // is hidden and a press does nothing.
        if (mCurrentState == CurrentVideoState.Idle || mCurrentState == CurrentVideoState.Cancel) {
            setRecordVideoScreen();

            mFileName = buildFileName(mOrderNumber);
            mVideoRecordMng.startRecording(mFileName, mCameraSource, mCameraSourcePreview.getSurfaceHolder());
            mPhrasePrompt.setText(getVideoInstruction());

            final int duration = getVideoDuration();

            mTimeStamp = DateUtils.getTimeStamp();
            // The recording time stamp and sensor capture start together so the stored metadata
            // lines up with the clip.
            mCaptureSensorData.startCapturingSensorData(false);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mFaceQuality != null) {
                        mFaceQuality.startRecording(FaceQualityInterface.RecordType.Video);
                    }
                }
            }).run();

            // The oval animation and the progress bar both take their length from the same
            // duration.
            startOvalAnimation(duration);
            startProgress();

            // Ends the clip after the full duration: the bar is filled, the recorder finishes, the
            // state becomes Replay so the progress thread exits, and the preview stops; the replay
            // screen follows 800 ms later only if the recorder reports a valid file.
            mVideoRecordHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSetMaxProgress = true;

                    setFinishRecordVideoScreen();

                    boolean isValid = mVideoRecordMng.stopRecording(VideoRecordingManager.StopMode.FinishRec);

                    mCurrentState = CurrentVideoState.Replay;
                    mCameraSourcePreview.stop();
                    mCameraOvalHoleView.stopOvalAnimation();


                    if (isValid) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setReplayRetakeVideoScreen();
                                stopFaceQuality();
                            }
                        }, 800);
                    }

                }
            }, duration);

            // Turns the oval black when 15% of the clip is left; for 5050 ms that is 5050 - 757 =
            // 4293 ms after start.
            if (mVideoTask != null && StartPositionAction.fromString(mVideoTask.startPositionAction) != StartPositionAction.OFF) {
                mVideoRecordHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setOvalBackgroudColor(Color.argb(0xFF, 0x00, 0x00, 0x00));

                    }
                }, duration - (int) (duration * 0.15f));
            }

            registerForFrames();

        } else if (mCurrentState == CurrentVideoState.Recording) {
            // Cancelling mid-recording: the pending finish and colour runnables are removed and
            // the screen reset only when the recorder reports a valid stop, and face quality
            // restarts at the preview size.
            mCaptureSensorData.stopCapturingSensorData();
            boolean isValid = mVideoRecordMng.stopRecording(VideoRecordingManager.StopMode.CancelRec);
            if (isValid) {
                mVideoRecordHandler.removeCallbacksAndMessages(null);

                mCurrentState = CurrentVideoState.Cancel;
                setInitialVideoScreen();

                startFaceQuality(mCameraSource.getPreviewSize().getWidth(), mCameraSource.getPreviewSize().getHeight());
            }
            // The oval animation is stopped whatever the recorder returned.
            mCameraOvalHoleView.stopOvalAnimation();
        }
    }

    void startOvalAnimation(final long animDur) {
        // Skips the animation for tasks without a start position action; otherwise it starts after
        // 200 ms and runs 80% of the clip, so 5050 ms gives 5050 - 1010 = 4040 ms, ending at about
        // 4240 ms.
        if (mVideoTask == null || StartPositionAction.fromString(mVideoTask.startPositionAction) == StartPositionAction.OFF) {
            return;
        }
        final long duration = animDur - (int) (animDur * 0.2f);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCameraOvalHoleView != null) {
                    mCameraOvalHoleView.startOvalAnimation(duration);
                }
            }
        }, 200);
    }

    private void playVideo() {
        // Playback is refused while recording and when the camera source or preview is missing.
        if (mCameraSource == null || mCameraSourcePreview == null || mCurrentState == CurrentVideoState.Recording) {
            Log.w("VideoCapturingFragment", "Conditions not meet to play the video!");
            return;
        }

        // Alternates between playing and stopping; the camera source is stopped before the player
        // takes the preview surface.
        mRecordIsPlaying = !mRecordIsPlaying;
        if (mRecordIsPlaying) {
            setReplayVideoScreen();

            mCameraSource.stop();
            mVideoPlayMng.startPlaying(mFileName, mCameraSourcePreview);
        } else {
            mVideoPlayMng.stopPlaying();
            setReplayRetakeVideoScreen();
        }
    }

    protected void addDataToList() {
        // Fills one record from the recording's file name and time stamp, the session and task
        // ids, the stored sensor data and the face quality scores as JSON; the id joins session
        // id, "vid" and order number, so session "S1" with order "3" gives "S1vid3".
        VideoData videoData = new VideoData();
        videoData.fileName = mFileName;
        videoData.timeStamp = mTimeStamp;
        videoData.projectSessionId = mProjectSessionId;
        videoData.videoTaskId = mVideoTask.id;
        videoData.id = mProjectSessionId + "vid" + mOrderNumber;
        videoData.metadata = mCaptureSensorData.getStoredSensorData();
        videoData.qualityScore = getFaceQualityScoresJson();

        mVideoDataList.add(videoData);
    }

    private void showVideoPlayingErrorDialog() {
        DialogTools.createConfirmDialog(getContext(), getString(R.string.video_play_error_msg),
                getString(R.string.error_has_occured_message), getString(R.string.ok),
                null, false).show();
    }

    private void showVideoRecordingErrorDialog() {
        DialogTools.createConfirmDialog(getContext(), getString(R.string.video_rec_error_msg),
                getString(R.string.error_has_occured_message), getString(R.string.ok),
                null, false).show();
    }

    @Override
    public void onVideoPlayingError() {
        showVideoPlayingErrorDialog();

        // The toggle and screen change go through mHandler so the views are updated on that
        // handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecordIsPlaying = !mRecordIsPlaying;
                setReplayRetakeVideoScreen();
            }
        });
    }

    @Override
    public void videoPlayingFinished() {
        // Playback reached its end, so the flag is cleared and the user is returned to the
        // replay/retake choice.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRecordIsPlaying = !mRecordIsPlaying;
                setReplayRetakeVideoScreen();
                stopFaceQuality();
            }
        });
    }

    @Override
    public void onVideoRecordingError() {
        showVideoRecordingErrorDialog();
        // On a recorder failure sensors are unregistered at once, while the recorder release and
        // screen reset are posted and skipped if the buttons were never mapped.
        unregisterForSensorEvents();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRecordBtn == null || mPlayBtn == null) {
                    return;
                }
                mVideoRecordMng.releaseMediaRecorder();
                // Clearing the record handler drops the pending finish runnable, so it cannot
                // later stop the released recorder.
                mVideoRecordHandler.removeCallbacksAndMessages(null);
                setInitialVideoScreen();
            }
        });
    }

    @Override
    protected void saveSensorData() {
        // Records the current sensor readings through the shared sensor capture object.
        mCaptureSensorData.saveCurrentSensorsState();
    }

    @Override
    public void deviceCorrectionAngle(float xAngle, float zAngle) {

    }

    @Override
    public void isDeviceUpright(boolean isUpRight) {

    }

    /**
     * Idle and Cancel both allow a new recording, Recording allows only a cancel, and Replay is
     * set once a clip has been finished.
     */
    public enum CurrentVideoState {Idle, Recording, Cancel, Replay}

    static class ProgressBarHandler extends Handler {
        private final WeakReference<VideoCapturingFragment> mVideoCaptureFragmentWR;

        ProgressBarHandler(VideoCapturingFragment videoCapturingFragment) {
            mVideoCaptureFragmentWR = new WeakReference<>(videoCapturingFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoCapturingFragment videoCapturingFragment = mVideoCaptureFragmentWR.get();
            if (videoCapturingFragment != null) {
                // Each tick adds 52, two more than the 50 ms sleep, so a 5050 bar fills in about
                // 98 ticks; after the finish runnable sets the flag, the next tick sets the bar to
                // its maximum instead.
                if (!videoCapturingFragment.mSetMaxProgress) {
                    videoCapturingFragment.mVideoCaptureProgress.incrementProgressBy(PROGRESS_CAPTURE_TIMEOUT_MS + 2);
                } else {
                    videoCapturingFragment.mVideoCaptureProgress.setProgress(videoCapturingFragment.mVideoCaptureProgress.getMax());
                }
            }
        }
    }

    public void startProgress() {
        // The maximum equals the clip length in ms, so the progress units map to time.
        mVideoCaptureProgress.setProgress(0);
        mVideoCaptureProgress.setMax(getVideoDuration());
        mSetMaxProgress = false;
        // Update the Progress Bar
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loops while the state stays Recording, sleeping one tick and posting a
                    // message each time; once the state changes it stops sensor capture and exits.
                    while (true) {

                        // Get copy of current state
                        VideoCapturingFragment.CurrentVideoState ct = mCurrentState;

                        if (ct == CurrentVideoState.Recording) {
                            // Delay
                            Thread.sleep(PROGRESS_CAPTURE_TIMEOUT_MS);

                            // Send message to Handler
                            mProgressBarHandler.sendMessage(mProgressBarHandler.obtainMessage());
                        } else {
                            mCaptureSensorData.stopCapturingSensorData();
                            break;
                        }
                    }

                } catch (Throwable t) {
                }
            }
        }).start();
    }

}
