/*
 * Runs one document capture step. It loads the capture task for the current project task and uses
 * that task's settings to set up the camera preview, overlay frame, flash and camera switch. It
 * then takes either one photo or a timed video through CameraXManager. After a capture, the frame
 * rectangle drawn on screen is mapped into the captured image's pixel space, and sensor data
 * gathered during the capture is attached. The user then chooses retake or continue, and continue
 * stores a PictureDocumentCaptureData record and moves on. Video capture is driven by
 * mCurrentState, which the record callback, auto-stop timer, progress thread and progress handler
 * all read.
 */
package com.qualevik.daonlab.capturing.document;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.camera.CameraRectHoleView;
import com.qualevik.daonlab.camera.CameraSourcePreview;
import com.qualevik.daonlab.camera.CameraXManager;
import com.qualevik.daonlab.capturing.CapturingBaseFragment;
import com.qualevik.daonlab.capturing.SensorDataListener;
import com.qualevik.daonlab.capturing.video.VideoCapturingFragment;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.document.CameraType;
import com.qualevik.daonlab.model.document.FlashType;
import com.qualevik.daonlab.model.document.RecordingType;
import com.qualevik.daonlab.model.document.data.PictureDocumentCaptureData;
import com.qualevik.daonlab.model.document.data.PictureDocumentCaptureDataTableDefinition;
import com.qualevik.daonlab.model.document.task.CaptureMode;
import com.qualevik.daonlab.model.document.task.DocumentCaptureType;
import com.qualevik.daonlab.model.document.task.PictureDocumentCaptureTask;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.project_task.ProjectTaskTableDefinition;
import com.qualevik.daonlab.model.project_task.VideoSize;
import com.qualevik.daonlab.tools.DateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Click handling here only sees retake, continue and flashlight, because onCreateView replaces the
 * listeners of the shutter and switch buttons with lambdas.
 */
public class DocumentCaptureFragment extends CapturingBaseFragment implements View.OnClickListener, SensorDataListener {

    /**
     * Length of a document video in milliseconds: recording is stopped automatically after this
     * delay, and the progress bar's maximum is set to it.
     */
    private static final int DOC_VIDEO_DURATION = 5300;
    private static final String FILE_NAME_ROOT = "document_task_";
    private static final String FILE_NAME_EXT = ".jpg";
    private static final String FILE_NAME_EXT_VIDEO = ".mp4";

    private PreviewView mCameraPreviewView;

    private View mButtonsContainer;
    private TextView mPhraseLabel, mSwitchCamera, mFlashLight, mTakeDocument;

    private TextView mWayUpL, mWayUpP;
    private ProgressBar mDocVideoProgress;
    /**
     * Default photo path for order 0; takePhoto and startRecording overwrite it with the order
     * number and the matching extension, and addDataToList stores whatever it holds last.
     */
    private String mFileName = FILE_NAME_PATH + FILE_NAME_ROOT + String.valueOf(0) + FILE_NAME_EXT;

    private Handler mPhotoTakenGUIHandler;

    private PictureDocumentCaptureTask mDocumentTask;

    private List<ModelEntityInterface> mDocumentDataList;

    private boolean mFlashInitOn = false;
    /**
     * Torch state at the moment of capture, saved before the torch is forced off so the stored
     * record reflects the flash actually used.
     */
    private boolean mIsFlashOnRecord = false;
    private boolean mIsPictureRecording = true;
    /**
     * Set when a video finalizes after auto-stop, telling ProgressBarHandler to jump the bar to
     * full instead of incrementing it.
     */
    private boolean mSetMaxProgress = false;
    private String mTimeStamp;
    /**
     * Both hold -1 until onCreateView reads them from the task's capture mode and document type.
     */
    private int orientation = -1;
    private float aspectRatio = -1;
    private CaptureMode mCaptureMode;
    /**
     * Frame rectangle in captured-image pixels, filled by setDocFramePoints and copied into the
     * saved record.
     */
    private int topPoint, leftPoint, rightPoint, bottomPoint;
    private final Handler mHandler = new Handler();

    /**
     * Polled by the progress thread; it moves from Idle or Cancel to Recording, then to Replay on
     * auto-stop or to Cancel on a second tap.
     */
    protected VideoCapturingFragment.CurrentVideoState mCurrentState = VideoCapturingFragment.CurrentVideoState.Idle;

    private CameraXManager mCameraXManager;
    private final Handler mVideoRecordHandler = new Handler();
    private ImageCaptureCallback imageCaptureCallback = new ImageCaptureCallback();

    /**
     * Interval between progress messages posted by the thread in startProgress.
     */
    private static final int PROGRESS_CAPTURE_TIMEOUT_MS = 70;

    protected Handler mProgressBarHandler  = new ProgressBarHandler(this);

    /**
     * Packs the four identifiers into the fragment arguments, which the framework keeps when the
     * fragment is recreated.
     */
    public static DocumentCaptureFragment newInstance(
            @NonNull String projectTaskId,
            @NonNull String captureTaskId,
            @NonNull String orderNo,
            @NonNull String projectSessionId) {

        DocumentCaptureFragment captureDocumentFragment = new DocumentCaptureFragment();
        Bundle args = new Bundle();
        args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_TASK_ID", projectTaskId);
        args.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_ID", projectSessionId);
        args.putString("com.qualevik.daonlab.capturing.KEY_CAPTURE_TASK_ID", captureTaskId);
        args.putString("com.qualevik.daonlab.capturing.KEY_ORDER_NO", orderNo);

        captureDocumentFragment.setArguments(args);
        return captureDocumentFragment;
    }

    /**
     * Loads the document capture task only if the project task exists; otherwise mDocumentTask and
     * mDocumentDataList stay null and onCreateView finishes the activity. The data list starts
     * empty and gains one entry per continue.
     */
    private void getPhotosNumber() {
        ProjectTask projectTask = (ProjectTask) mDbDriver.getModelEntityById(new ProjectTaskTableDefinition(), mProjectTaskId);

        if(projectTask==null) {
            return;
        }

        mDocumentTask=getDocumentTaskById(mCaptureTaskId);

        mDocumentDataList = new ArrayList<>();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the pending auto-stop first keeps it from firing after the camera has been
        // stopped here.
        mHandler.removeCallbacks(null);
        mVideoRecordHandler.removeCallbacksAndMessages(null);
        if (mCameraXManager != null) {
            mCameraXManager.stopRecordVideo();
            mCameraXManager.stopCamera();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacks(null);
        mVideoRecordHandler.removeCallbacksAndMessages(null);
        if (mCameraXManager != null) {
            mCameraXManager.stopRecordVideo();
            mCameraXManager.stopCamera();
        }
    }

    @Override
    public void onDestroyView() {
        // Besides the same camera teardown as onPause, this unregisters the sensor events that
        // onCreateView registered.
        super.onDestroyView();
        unregisterForSensorEvents();
        mHandler.removeCallbacks(null);
        mVideoRecordHandler.removeCallbacksAndMessages(null);
        if (mCameraXManager != null) {
            mCameraXManager.stopRecordVideo();
            mCameraXManager.stopCamera();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkExtras runs before getPhotosNumber, which looks entities up by mProjectTaskId and
        // mCaptureTaskId.
        checkExtras();
        getPhotosNumber();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The capture screen is built only when a task was loaded; without one the hosting
        // activity is finished and the bare inflated layout is returned.
        View view = inflater.inflate(R.layout.fragment_document_capture, container, false);
        if (mDocumentTask != null) {
            mapUI(view);
            registerForSensorEvents();
            mCaptureSensorData.setSensorDataListener(this);
            // Defaults are front camera, the current torch state, and 2560x1440 video with
            // 1920x1080 as the minimum; the task settings below may override camera and flash.
            mIsCameraBack = false;
            mFlashInitOn = mIsTorchOn;
            mVideoSize = VideoSize.RES_2560X1440;
            mMinVideoSize = VideoSize.RES_1920x1080;

            DocumentCaptureType dct = DocumentCaptureType.fromString(mDocumentTask.documentCaptureType);
            mCaptureMode = CaptureMode.fromString(mDocumentTask.captureMode);

            // The overlay rectangle takes its shape from the document type and its orientation
            // from the capture mode.
            aspectRatio = dct.getAspectRatio();
            orientation = (mCaptureMode == CaptureMode.PORTRAIT) ? CameraRectHoleView.CAMERA_RECT_PORTRAIT : CameraRectHoleView.CAMERA_RECT_LANDSCAPE;
            mCameraRectHoleView.setAspectRatioAndOrientation(aspectRatio, orientation);

            // Any recording type other than the picture type is treated as video.
            mIsPictureRecording = mDocumentTask.recordingType.contentEquals(RecordingType.PICTURE.getType());
            mCaptureType = mIsPictureRecording ? "picture" : "video";

            // An optional flash keeps the user's torch state and shows the button; otherwise the
            // button is hidden and the torch is on only for the ON type.
            if (mDocumentTask.flashType.contentEquals(FlashType.OPTIONAL.getType())) {
                mFlashLight.setVisibility(View.VISIBLE);
            } else {
                mFlashLight.setVisibility(View.INVISIBLE);
                mIsTorchOn = mDocumentTask.flashType.contentEquals(FlashType.ON.getType());
                mFlashInitOn = mIsTorchOn;
            }

            // Only the EITHER type allows switching; otherwise the side is fixed, with any type
            // other than BACK meaning the front camera.
            if (mDocumentTask.cameraType.contentEquals(CameraType.EITHER.getType())) {
                mSwitchCamera.setVisibility(View.VISIBLE);
            } else {
                mSwitchCamera.setVisibility(View.INVISIBLE);
                mIsCameraBack = mDocumentTask.cameraType.contentEquals(CameraType.BACK.getType());
            }

            if (mCaptureMode == CaptureMode.PORTRAIT) {
                mWayUpL.setVisibility(View.GONE);
                mWayUpP.setVisibility(View.VISIBLE);
            } else {
                mWayUpP.setVisibility(View.GONE);
                mWayUpL.setVisibility(View.VISIBLE);
                // In landscape the flash and switch icons are rotated 90 degrees to match the
                // sideways frame.
                mFlashLight.setRotation(90);
                mSwitchCamera.setRotation(90);
            }

            // Init camera manager
            CameraXManager.CaptureType captureType = mIsPictureRecording ?
                    CameraXManager.CaptureType.Photo : CameraXManager.CaptureType.Video;
            // Built only after the camera side and initial flash have been settled above, since
            // both are passed to the builder.
            mCameraXManager = new CameraXManager.Builder(mCameraPreviewView, captureType, getContext())
                    .useBackCamera(mIsCameraBack)
                    .enableFlash(mFlashInitOn)
                    .build();

            mPhotoTakenGUIHandler = new Handler();

            // Replaces the onClick listener set in mapUI; the torch flag is reset to its initial
            // value before the camera is switched.
            mSwitchCamera.setOnClickListener(view1 -> {
                mIsTorchOn = mFlashInitOn;
                mCameraXManager.switchCamera();
            });

            // Also replaces the mapUI listener; the task's recording type decides between a single
            // photo and a timed video.
            mTakeDocument.setOnClickListener(view12 -> {
                if (mIsPictureRecording) {
                    takePhoto();
                } else {
                    startRecording();
                }
            });
        } else {
            if (getActivity() != null) getActivity().finish();
        }

        return view;
    }

    /**
     * Looks up the views, tints the switch icon and wires clicks to onClick. The prompt gets a
     * default text that is replaced by the task comment when a task is present, and camera
     * permission is requested if not yet granted.
     */
    private void mapUI(View view) {
        mPhraseLabel = view.findViewById(R.id.phrasePromptLabel);
        mTakeDocument = view.findViewById(R.id.takePhotoBtn);
        mSwitchCamera = view.findViewById(R.id.switchCamBtn);
        mFlashLight = view.findViewById(R.id.flashlight_btn);
        mButtonsContainer = view.findViewById(R.id.bottomContainerButtons);
        mCameraRectHoleView = view.findViewById(R.id.cameraRectHole);
        mDocVideoProgress = view.findViewById(R.id.doc_video_progress);
        View tv_retake = view.findViewById(R.id.bottomContainerRetake);
        View tv_next = view.findViewById(R.id.bottomContainerCont);
        mWayUpL = view.findViewById(R.id.way_up_landscape);
        mWayUpP = view.findViewById(R.id.way_up_portrait);
        ((TextViewDaon) view.findViewById(R.id.nextRetake)).setText(getString(R.string.retake_pict));
        PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
        Drawable switchDrawable = getResources().getDrawable(R.drawable.switch_icon);

        switchDrawable.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.daon_orange, null), mMode);
        mSwitchCamera.setBackground(switchDrawable);

        mTakeDocument.setOnClickListener(this);
        mSwitchCamera.setOnClickListener(this);
        mFlashLight.setOnClickListener(this);
        mPhraseLabel.setText("Center your document in the square");
        if (mDocumentTask != null) mPhraseLabel.setText(mDocumentTask.comment);

        tv_next.setOnClickListener(this);
        tv_retake.setOnClickListener(this);

        mCameraSourcePreview = view.findViewById(R.id.cameraSourcePreview);
        mCameraPreviewView = view.findViewById(R.id.camera_preview_view);

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) requestCameraPermission();
    }

    /**
     * Sensor callbacks required by SensorDataListener; this screen ignores both.
     */
    @Override
    public void isDeviceUpright(boolean bool) {

    }

    @Override
    public void deviceCorrectionAngle(float x, float y) {

    }

    /**
     * Retake restarts the camera, returns to the capture layout and registers frames and sensors
     * again. Continue stops sensors, appends the capture record, writes the whole list to the
     * database and then moves to the next fragment.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bottomContainerRetake:
                mCameraXManager.startCamera();
                setTakeImageView();
                registerForFrames();
                registerForSensorEvents();
                break;

            case R.id.bottomContainerCont:
                unregisterForSensorEvents();
                addDataToList();
                mDbDriver.insertModelEntityList(new PictureDocumentCaptureDataTableDefinition(), mDocumentDataList);
                showNextCapturingFragment();
                break;

            case R.id.flashlight_btn:
                switchFlashlight();
                break;
        }

    }

    private void addDataToList() {
        PictureDocumentCaptureData data = new PictureDocumentCaptureData();
        data.fileName = mFileName;
        data.timeStamp = mTimeStamp;
        data.projectSessionId = mProjectSessionId;
        data.documentTaskId = mDocumentTask.id;
        // The id joins the session id, a fixed tag and the order number, so a capture for the same
        // session and order always yields the same id.
        data.id = mProjectSessionId + "pic_doc_capture" + mOrderNumber;
        data.metadata = mCaptureSensorData.getStoredSensorData();

        CameraType ct = mIsCameraBack ? CameraType.BACK : CameraType.FRONT;
        data.cameraType = ct.getType();

        // Uses the torch state saved at capture time, because the torch is switched off once the
        // capture ends.
        FlashType ft = mIsFlashOnRecord ? FlashType.ON : FlashType.OFF;
        data.flashType = ft.getType();

        RecordingType rt = mIsPictureRecording ? RecordingType.PICTURE : RecordingType.VIDEO;
        data.recordingType = rt.getType();

        data.rectPtBottom=bottomPoint;
        data.rectPtTop=topPoint;
        data.rectPtLeft=leftPoint;
        data.rectPtRight=rightPoint;
        mDocumentDataList.add(data);
    }

    /**
     * Shown after a capture: hides the capture controls and overlay, reveals the retake/continue
     * buttons and darkens the background.
     */
    private void setReplayRetakeView() {
        mTakeDocument.setVisibility(View.INVISIBLE);
        mPhraseLabel.setVisibility(View.INVISIBLE);
        mSwitchCamera.setVisibility(View.INVISIBLE);
        mFlashLight.setVisibility(View.INVISIBLE);
        mButtonsContainer.setVisibility(View.VISIBLE);
        mCameraRectHoleView.setVisibility(View.INVISIBLE);
        mDocVideoProgress.setVisibility(View.GONE);
        mWayUpL.setVisibility(View.GONE);
        mWayUpP.setVisibility(View.GONE);
        if (getView() != null)
            getView().setBackgroundColor(getResources().getColor(R.color.daon_black2));
    }

    /**
     * Returns to the ready-to-capture layout and resets the state to Idle, so the next shutter tap
     * starts a new recording. The switch and flash buttons come back only when the task allows
     * them.
     */
    private void setTakeImageView() {
        mCurrentState = VideoCapturingFragment.CurrentVideoState.Idle;
        mTakeDocument.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.video_record_btn));
        mTakeDocument.setVisibility(View.VISIBLE);
        mPhraseLabel.setVisibility(View.VISIBLE);
        if (mDocumentTask.cameraType.contentEquals(CameraType.EITHER.getType())) {
            mSwitchCamera.setVisibility(View.VISIBLE);
        }
        if (mDocumentTask.flashType.contentEquals(FlashType.OPTIONAL.getType())) {
            mFlashLight.setVisibility(View.VISIBLE);
        }
        mCameraRectHoleView.setVisibility(View.VISIBLE);
        mButtonsContainer.setVisibility(View.INVISIBLE);
        mDocVideoProgress.setVisibility(View.GONE);
        if (mCaptureMode == CaptureMode.PORTRAIT) {
            mWayUpL.setVisibility(View.GONE);
            mWayUpP.setVisibility(View.VISIBLE);
        } else {
            mWayUpP.setVisibility(View.GONE);
            mWayUpL.setVisibility(View.VISIBLE);
        }
        mIsTorchOn = !mFlashInitOn;
        switchFlashlight();
        if (getView() != null)
            getView().setBackgroundColor(getResources().getColor(R.color.camera_shadow));
    }

    /**
     * Works as a toggle on the shutter button: from Idle or Cancel it starts a recording, and from
     * Recording it cancels. The button stays disabled until the recorder reports Start or
     * Finalize; in Replay a tap only disables it.
     */
    private void startRecording() {
        if (mCameraXManager == null) return;
        mTakeDocument.setEnabled(false);
        if (mCurrentState == VideoCapturingFragment.CurrentVideoState.Idle ||
                mCurrentState == VideoCapturingFragment.CurrentVideoState.Cancel) {
            mCurrentState = VideoCapturingFragment.CurrentVideoState.Recording;
            mTakeDocument.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.video_cancel_btn));
            mDocVideoProgress.setVisibility(View.VISIBLE);
            // The video path uses the order number, so a retake writes to the same file.
            mFileName = FILE_NAME_PATH + FILE_NAME_ROOT + mOrderNumber + FILE_NAME_EXT_VIDEO;
            mCameraXManager.startRecordVideo(mFileName, event -> {
                // A Start that arrives after a cancel is ignored, so no auto-stop or progress
                // begins for a recording that is already being stopped.
                if (event instanceof VideoRecordEvent.Start &&
                        mCurrentState != VideoCapturingFragment.CurrentVideoState.Cancel) {
                    mTakeDocument.setEnabled(true);
                    // Auto-stop sets Replay before stopping, so the Finalize that follows takes
                    // the replay branch.
                    mVideoRecordHandler.postDelayed(() -> {
                        mCurrentState = VideoCapturingFragment.CurrentVideoState.Replay;
                        mTakeDocument.setEnabled(false);
                        mCameraXManager.stopRecordVideo();
                        mCameraXManager.stopCamera();
                    }, DOC_VIDEO_DURATION);
                    startProgress();
                    mTimeStamp = DateUtils.getTimeStamp();
                    mCaptureSensorData.startCapturingSensorData(false);
                } else if (event instanceof VideoRecordEvent.Finalize) {
                    mTakeDocument.setEnabled(true);
                    if (((VideoRecordEvent.Finalize) event).hasError()) {
                        setTakeImageView();
                        return;
                    }
                    event.getRecordingStats().getRecordedDurationNanos();
                    if (mCurrentState == VideoCapturingFragment.CurrentVideoState.Replay) {
                        mTakeDocument.setEnabled(true);
                        mSetMaxProgress = true;
                        mIsFlashOnRecord = mIsTorchOn;
                        mIsTorchOn = false;
                        mCameraXManager.enableFlash(mIsTorchOn);
                        // Dimensions are read back from the written file and passed height first;
                        // setDocFramePoints swaps them when needed so the longer side is treated
                        // as width.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(mFileName);
                        String heightLocal = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String widthLocal = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        int height = Integer.parseInt(heightLocal);
                        int width = Integer.parseInt(widthLocal);
                        setDocFramePoints(height, width);
                        setReplayRetakeView();
                    } else {
                        // Cancelled case: drop any pending auto-stop and go back to the capture
                        // layout.
                        mTakeDocument.setEnabled(true);
                        mVideoRecordHandler.removeCallbacksAndMessages(null);
                        mCurrentState = VideoCapturingFragment.CurrentVideoState.Cancel;
                        setTakeImageView();
                    }
                }
            });
        } else if (mCurrentState == VideoCapturingFragment.CurrentVideoState.Recording) {
            // Setting Cancel first ends the progress loop and makes the later Finalize take the
            // cancel branch.
            mCurrentState = VideoCapturingFragment.CurrentVideoState.Cancel;
            mVideoRecordHandler.removeCallbacksAndMessages(null);
            mCaptureSensorData.stopCapturingSensorData();
            mCameraXManager.stopRecordVideo();
        }
    }

    @Override
    protected void saveSensorData() {
        mCaptureSensorData.saveCurrentSensorsState();
    }

    /**
     * Resets the bar to 0 of DOC_VIDEO_DURATION and starts a thread that posts one message every
     * 70 ms while the state is Recording. When the state changes, the loop ends and sensor capture
     * stops; any exception in the thread is swallowed.
     */
    public void startProgress() {
        mDocVideoProgress.setProgress(0);
        mDocVideoProgress.setMax(DOC_VIDEO_DURATION);
        mSetMaxProgress = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (mCurrentState == VideoCapturingFragment.CurrentVideoState.Recording) {
                        Thread.sleep(PROGRESS_CAPTURE_TIMEOUT_MS);
                        mProgressBarHandler.sendMessage(mProgressBarHandler.obtainMessage());
                    }
                    mCaptureSensorData.stopCapturingSensorData();
                } catch(Throwable t) {
                    // NOOP
                }
            }
        }).start();
    }

    /**
     * Sets the points of the doc frame rect relative to the recorded video size
     * @param videoWidth recorded video width
     * @param videoHeight recorded video height
     */
    private void setDocFramePoints(int videoWidth, int videoHeight) {
        // Orders the sides so videoWidth holds the longer one: for arguments (1440, 2560) the
        // ratio 2560/1440 is above 1, so they become width 2560 and height 1440.
        if ((float) videoHeight/videoWidth > 1) {
            int temp = videoHeight;
            videoHeight=videoWidth;
            videoWidth=temp;
        }

        // The on-screen preview ratio is applied to the long side. With a 1080x1920 preview the
        // ratio is 0.5625, so 2560 gives 1440 and verticalDiff = |1440 - 1440| / 2 = 0.
        float canvasRatio = (float) mCameraRectHoleView.getCameraPreviewW() / mCameraRectHoleView.getCameraPreviewH();
        int croppedRatio = (int) ((float) videoWidth  * canvasRatio);

        int verticalDiff = Math.abs(croppedRatio - videoHeight) / 2;

        // These are scale factors from preview pixels to image pixels. In the example both are
        // 1440/1080 = 2560/1920 ≈ 1.333, so a left point of 300 maps to 400.
        float widhtRatio = (float) croppedRatio/mCameraRectHoleView.getCameraPreviewW();
        float heightRatio = (float) videoWidth /mCameraRectHoleView.getCameraPreviewH();

        // The centering offset is added to left and right only; top and bottom are just scaled.
        leftPoint = (int) ((float) mCameraRectHoleView.getLeftPoint() * widhtRatio) + verticalDiff;
        topPoint = (int) ((float) mCameraRectHoleView.getTopPoint() * heightRatio);
        rightPoint = (int) ((float) mCameraRectHoleView.getRightPoint() * widhtRatio) + verticalDiff;
        bottomPoint = (int) ((float) mCameraRectHoleView.getBottomPoint() * heightRatio);
    }

    /**
     * Hides the shutter so no second photo is requested while this one is pending, and removes any
     * earlier file at the same order-numbered path. The result arrives in ImageCaptureCallback.
     * The preview stops right after the request, and the timestamp and sensor capture begin at
     * that moment.
     */
    private void takePhoto() {
        mTakeDocument.setVisibility(View.GONE);
        mFileName = FILE_NAME_PATH + FILE_NAME_ROOT + mOrderNumber + FILE_NAME_EXT;
        File file = new File(mFileName);
        if (file.exists()) file.delete();

        mCameraXManager.takePhoto(mFileName, imageCaptureCallback);
        mCameraXManager.stopCameraPreview();
        mTimeStamp = DateUtils.getTimeStamp();
        mCaptureSensorData.startCapturingSensorData(false);
    }

    /**
     * Holds the fragment weakly so queued progress messages do not keep it alive; messages that
     * arrive after it is gone are dropped.
     */
    static class ProgressBarHandler extends Handler {
        private final WeakReference<DocumentCaptureFragment> mDocumentCaptureFragmentWR;

        ProgressBarHandler(DocumentCaptureFragment documentCaptureFragment) {
            mDocumentCaptureFragmentWR = new WeakReference<>(documentCaptureFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DocumentCaptureFragment documentCaptureFragment = mDocumentCaptureFragmentWR.get();

            if(documentCaptureFragment != null) {
                if (!documentCaptureFragment.mSetMaxProgress) {
                    // In integer math 5300 / 72 = 73 and 5300 / 73 = 72, so each tick adds 72 and
                    // about 74 ticks fill the 5300 maximum.
                    documentCaptureFragment.mDocVideoProgress.incrementProgressBy(DOC_VIDEO_DURATION / (5300 / 72));
                } else {
                    documentCaptureFragment.mDocVideoProgress.setProgress(documentCaptureFragment.mDocVideoProgress.getMax());
                }
            }
        }
    }

    public class ImageCaptureCallback extends ImageCapture.OnImageCapturedCallback {
        @Override
        public void onCaptureSuccess(@NonNull ImageProxy image) {
            // Stops sensor capture and frame delivery, writes the bytes of the first image plane
            // to mFileName as they are, and maps the frame rectangle using the image size. The
            // torch state is then recorded and switched off.
            try {
                mCaptureSensorData.stopCapturingSensorData();
                unRegisterForFrames();
                if (image.getPlanes().length > 0) {
                    ImageProxy.PlaneProxy plane = image.getPlanes()[0];
                    FileOutputStream output = new FileOutputStream(mFileName);
                    byte[] byteArray = new byte[plane.getBuffer().remaining()];
                    plane.getBuffer().get(byteArray);
                    output.write(byteArray);
                    output.close();
                    setDocFramePoints(image.getWidth(), image.getHeight());
                }
                mIsFlashOnRecord = mIsTorchOn;
                mIsTorchOn = false;
                mCameraXManager.enableFlash(mIsTorchOn);
            } catch (FileNotFoundException e) {
                Log.e("DocumentCaptureFragment", "Failed to create image file");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The ImageProxy is closed in every case, and the replay/retake view is posted
                // through mPhotoTakenGUIHandler whether or not the write succeeded.
                image.close();
                mPhotoTakenGUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setReplayRetakeView();
                    }
                });
            }
        }

        @Override
        public void onError(@NonNull ImageCaptureException exception) {
            mPhotoTakenGUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIsTorchOn = false;
                    mCameraXManager.enableFlash(mIsTorchOn);
                    setReplayRetakeView();
                }
            });
        }
    }

}
