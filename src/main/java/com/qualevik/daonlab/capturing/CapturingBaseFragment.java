/*
 * Base fragment for the capture screens: it reads task and session ids from its arguments, opens a
 * DBDriver on attach to look up task records, and builds and runs a CameraSource whose preview
 * frames go to a face quality analyzer. startCameraSource posts a PREVIEW_SIZE message to
 * IncomingHandler, which polls every 50 ms until the camera reports a preview size and then calls
 * setVideoSize. setVideoSize resizes the preview and overlay to the screen, attaches the frame
 * callback and restarts face quality. checkExtras must run first, since it creates the handler and
 * the sensor data object. mCameraSource, mCameraSourcePreview and mFaceQuality are shared by all
 * these steps.
 */
package com.qualevik.daonlab.capturing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.SessionPreferences;
import com.qualevik.daonlab.camera.CameraRectHoleView;
import com.qualevik.daonlab.camera.CameraSource;
import com.qualevik.daonlab.camera.CameraSourcePreview;
import com.qualevik.daonlab.capturing.quality.FaceImageListener;
import com.qualevik.daonlab.capturing.quality.FaceQualityInterface;
import com.qualevik.daonlab.capturing.quality.FaceQualityProvider;
import com.qualevik.daonlab.database.DBDriver;
import com.qualevik.daonlab.database.quality_db.QualityProfileDbManager;
import com.qualevik.daonlab.database.quality_db.QualityThresholdProfileDbInterface;
import com.qualevik.daonlab.model.audio_task.AudioTask;
import com.qualevik.daonlab.model.audio_task.AudioTaskTableDefinition;
import com.qualevik.daonlab.model.landalio_task.LandalioTask;
import com.qualevik.daonlab.model.landalio_task.LandalioTaskTableDefinition;
import com.qualevik.daonlab.model.document.task.PictureDocumentCaptureTask;
import com.qualevik.daonlab.model.document.task.PictureDocumentCaptureTaskTableDefinition;
import com.qualevik.daonlab.model.flashing_video_task.FlashingVideoTask;
import com.qualevik.daonlab.model.flashing_video_task.FlashingVideoTaskTableDefinition;
import com.qualevik.daonlab.model.picture_doc_task.PictureDocTask;
import com.qualevik.daonlab.model.picture_doc_task.PictureDocTaskTableDefinition;
import com.qualevik.daonlab.model.picture_task.PictureTask;
import com.qualevik.daonlab.model.picture_task.PictureTaskTableDefinition;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.project_task.ProjectTaskTableDefinition;
import com.qualevik.daonlab.model.project_task.VideoSize;
import com.qualevik.daonlab.model.quality_threshold_profile.QualityThresholdProfile;
import com.qualevik.daonlab.model.video_task.VideoTask;
import com.qualevik.daonlab.model.video_task.VideoTaskTableDefinition;
import com.qualevik.daonlab.tools.DateUtils;
import com.qualevik.daonlab.tools.DialogTools;
import com.qualevik.daonlab.tools.OnProgressShowListener;
import com.google.android.gms.common.images.Size;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class CapturingBaseFragment extends Fragment {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Values for mCaptureType. A null type is treated as picture by createCameraSource, and only
     * video makes setVideoSize use the video size instead of the preview size.
     */
    public static final String CAPTURE_TYPE_VIDEO = "video";
    public static final String CAPTURE_TYPE_PICTURE = "picture";
    /**
     * Directory prefix ending in a separator, set in onAttach from the app's files directory;
     * before attach it is empty, so buildMetadataFileName would give a bare file name.
     */
    protected String FILE_NAME_PATH = "";
    /**
     * Created in onAttach and released and nulled in onDetach, so the task lookup helpers only
     * work while the fragment is attached.
     */
    protected DBDriver mDbDriver;

    // region Handling Metadata
    protected CaptureSensorData mCaptureSensorData;
    /**
     * These ids are filled by checkExtras only when their argument keys are present; otherwise
     * they keep their previous value, null at first.
     */
    protected String mProjectTaskId;
    protected String mProjectSessionId;
    protected String mCaptureTaskId;
    protected String mOrderNumber;
    // endregion

    // region Handling Preview Common params
    protected OnFragmentsNavigationListener mOnFragmentsNavigationListener;
    protected TextView mNextBtn;
    /**
     * Created in checkExtras; while null, startCameraSource posts no size message, so the preview
     * is never resized and face quality never starts.
     */
    protected Handler mCameraHandler;
    /**
     * Message codes for IncomingHandler; the code is passed on to setVideoSize as requestCode, and
     * only PREVIEW_SIZE restarts face quality there.
     */
    protected static final int VIDEO_SIZE = 11;
    protected static final int PREVIEW_SIZE = 12;
    protected static final int PICTURE_SIZE = 13;
    /**
     * Requested and minimum video sizes given to the CameraSource builder; both default to
     * 800x600.
     */
    protected VideoSize mVideoSize = VideoSize.RES_800X600;
    protected VideoSize mMinVideoSize = VideoSize.RES_800X600;
    /**
     * false passes facing 1 to the builder and true passes 0; flipped by switchCamera before the
     * source is rebuilt.
     */
    protected boolean mIsCameraBack = false;
    /**
     * Applied again in createCameraSource, so a rebuilt camera keeps the torch state set by
     * switchFlashlight.
     */
    protected boolean mIsTorchOn = false;
    protected OnProgressShowListener mOnProgressShowListener;
    /**
     * Set by initFaceQuality and cleared in onDetach; preview frames are only analyzed while it is
     * non-null.
     */
    protected FaceQualityInterface mFaceQuality = null;
    //endregion

    // region Handling Preview params
    protected String mCaptureType = null;
    protected CameraSourcePreview mCameraSourcePreview = null;
    protected CameraSource mCameraSource = null;
    protected CameraRectHoleView mCameraRectHoleView = null;
    //endregion

    public static Bundle getBundle(String key, String value) {
        // Builds a single-entry arguments bundle; checkExtras picks the value up only when the key
        // is one of the four keys it reads.
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * Returns early when there are no arguments, and then neither mCaptureSensorData nor
     * mCameraHandler is created, so sensor registration and preview sizing depend on arguments
     * being set.
     */
    protected void checkExtras() {
        Bundle bundle = getArguments();
        if (bundle == null) return;

        // Each key is checked on its own, so any subset of the four ids may be supplied.
        if (bundle.containsKey("com.qualevik.daonlab.capturing.KEY_PROJECT_TASK_ID")) {
            mProjectTaskId = getArguments().getString("com.qualevik.daonlab.capturing.KEY_PROJECT_TASK_ID");
        }
        if (bundle.containsKey("com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_ID")) {
            mProjectSessionId = getArguments().getString("com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_ID");
        }
        if (bundle.containsKey("com.qualevik.daonlab.capturing.KEY_CAPTURE_TASK_ID")) {
            mCaptureTaskId = getArguments().getString("com.qualevik.daonlab.capturing.KEY_CAPTURE_TASK_ID");
        }
        if (bundle.containsKey("com.qualevik.daonlab.capturing.KEY_ORDER_NO")) {
            mOrderNumber = getArguments().getString("com.qualevik.daonlab.capturing.KEY_ORDER_NO");
        }

        // A new sensor data object and handler are created on each call, replacing any earlier
        // ones.
        mCaptureSensorData = new CaptureSensorData();
        mCameraHandler = new IncomingHandler(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A new driver is opened on each attach and released in onDetach.
        mDbDriver = new DBDriver(context);

        if (context instanceof OnFragmentsNavigationListener) {
            mOnFragmentsNavigationListener = (OnFragmentsNavigationListener) context;
        } else {
            // A missing listener only logs an error; the field stays null, and
            // showNextCapturingFragment checks for null before navigating.
            Log.e("CapturingBaseFragment", context.toString() + String.format(" must implement %s", "OnFragmentsNavigationListener"));
        }

        if (context instanceof OnProgressShowListener) {
            mOnProgressShowListener = (OnProgressShowListener) context;
        } else {
            Log.e("CapturingBaseFragment", context.toString() + String.format(" must implement %s", "OnProgressShowListener"));
        }
        FILE_NAME_PATH = context.getFilesDir().getPath() + File.separator;

    }

    protected void showNextCapturingFragment() {
        if (mOnFragmentsNavigationListener != null) {
            mOnFragmentsNavigationListener.showNext();
        }
        // The cancel start time is stored even when no navigation listener is attached.
        SessionPreferences.setCancelStartTime(DateUtils.getTimeStampMS());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The driver is released before the references are cleared; mOnProgressShowListener is not
        // cleared here.
        mDbDriver.releaseResources();
        mDbDriver = null;
        mOnFragmentsNavigationListener = null;
        mFaceQuality = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analysis stops on pause; it restarts only when a PREVIEW_SIZE message reaches
        // setVideoSize again, as after startCameraSource.
        stopFaceQuality();
    }

    /**
     * Hooks with empty bodies that subclasses override to handle results, behavior capture state
     * and sensor data saving.
     */
    protected void submitStringResult(String result) {
    }

    protected void resetBehaviorCaptureStateResult(long timestamp, boolean showReportError){};
    protected void startBehaviorCaptureState(long timestamp, boolean showReportError){};
    protected void saveSensorData(){};

    /**
     * Each lookup asks the driver for the entity with this id in the given table and casts it to
     * the matching task type.
     */
    protected VideoTask getVideoTaskById(String taskId) {
        return (VideoTask) mDbDriver.getModelEntityById(new VideoTaskTableDefinition(), taskId);
    }

    protected AudioTask getAudioTaskById(String taskId) {
        return (AudioTask) mDbDriver.getModelEntityById(new AudioTaskTableDefinition(), taskId);
    }

    protected PictureTask getPictureTaskById(String taskId) {
        return (PictureTask) mDbDriver.getModelEntityById(new PictureTaskTableDefinition(), taskId);
    }

    protected PictureDocTask getPictureDocTaskById(String taskId) {
        return (PictureDocTask) mDbDriver.getModelEntityById(new PictureDocTaskTableDefinition(), taskId);
    }

    protected FlashingVideoTask getFlashingVideoTaskById(String taskId) {
        return (FlashingVideoTask) mDbDriver.getModelEntityById(new FlashingVideoTaskTableDefinition(), taskId);
    }

    protected LandalioTask getBehaviorTaskById(String taskId) {
        return (LandalioTask) mDbDriver.getModelEntityById(new LandalioTaskTableDefinition(), taskId);
    }

    protected PictureDocumentCaptureTask getDocumentTaskById(String taskId) {
        return (PictureDocumentCaptureTask) mDbDriver.getModelEntityById(new PictureDocumentCaptureTaskTableDefinition(), taskId);
    }

    /**
     * The profile table is chosen by capture task id; when the manager has no table for that id
     * the result is null without touching the database.
     */
    protected QualityThresholdProfile getQualityThresholdProfileById(String captureTaskId, String qualityMetricProfileId) {
        QualityThresholdProfileDbInterface qtpDb = QualityProfileDbManager.getQualityThresholdProfileDb(captureTaskId);
        if(qtpDb != null) {
            return qtpDb.getQualityThresholdProfileById(mDbDriver, qualityMetricProfileId);
        }
        return null;
    }

    /**
     * Falls back to 800x600 when no project task row is found for the id.
     */
    protected VideoSize getVideoSizeByProjectTaskId(String projectTaskId) {
        VideoSize videoSize = VideoSize.RES_800X600;
        ProjectTask projectTask = (ProjectTask) mDbDriver.getModelEntityById(new ProjectTaskTableDefinition(), projectTaskId);
        if (projectTask != null) {
            videoSize = projectTask.getVideoSizeEnumObject();
        }
        return videoSize;
    }

    /**
     * Same lookup as getVideoSizeByProjectTaskId, but it reads the project task's flash video
     * size.
     */
    protected VideoSize getFlashVideoSizeByProjectTaskId(String projectTaskId) {
        VideoSize videoSize = VideoSize.RES_800X600;
        ProjectTask projectTask = (ProjectTask) mDbDriver.getModelEntityById(new ProjectTaskTableDefinition(), projectTaskId);
        if (projectTask != null) {
            videoSize = projectTask.getFlashVideoSizeEnumObject();
        }
        return videoSize;
    }

    // region Camera switching
    protected void switchCamera() {
        // Does nothing without a preview. The preview is stopped and released before the facing
        // flag flips, and the source is then rebuilt and restarted, which posts a new PREVIEW_SIZE
        // message and re-runs the sizing.
        if (mCameraSourcePreview != null) {
            mCameraSourcePreview.stop();
            mCameraSourcePreview.release();
            mIsCameraBack = !mIsCameraBack;
            createCameraSource();
            startCameraSource();
        }
    }

    protected void switchFlashlight() {
        // The torch state flips only when the camera reports a flash mode; otherwise both the flag
        // and the camera stay unchanged.
        if (mCameraSource != null && mCameraSource.getFlashMode() != null && mCameraSourcePreview != null) {
            mIsTorchOn = !mIsTorchOn;
            mCameraSource.setFlashMode(mIsTorchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    protected void startCameraSource() throws SecurityException {
        if (mCameraSource != null && mCameraSourcePreview != null) {
            try {
                mCameraSourcePreview.start(mCameraSource);
                if (mCameraHandler != null) {
                    // The preview size is usually not known right after start, so sizing goes
                    // through the handler, which retries until it is.
                    Message msg = mCameraHandler.obtainMessage(PREVIEW_SIZE);
                    mCameraHandler.sendMessage(msg);
                }
            } catch (IOException e) {
                Log.e(CapturingBaseFragment.class.getName(), "Unable to start camera source.", e);
                // After an IOException the source is released and nulled, so switchFlashlight, the
                // frame registration and startCameraSource all skip it afterwards.
                mCameraSource.release();
                mCameraSource = null;
            } catch (Exception e) {
                e.printStackTrace();
                // Any other failure keeps the source and shows a confirm dialog with the exception
                // message.
                DialogTools.createConfirmDialog(getContext(), getString(R.string.camera_start_error),
                        e.getMessage(), getString(R.string.ok), null, false).show();
            }
        }
    }

    protected void createCameraSource() {
        // Facing comes from mIsCameraBack and flash mode from mIsTorchOn, so a rebuild after
        // switchCamera keeps the torch setting.
        CameraSource.Builder builder = new CameraSource.Builder(getContext())
                .setRequestedFps(30.0f)
                .setRequestedPreviewSize(30001, 30000)
                .setRequestedVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight(), mMinVideoSize.getWidth(), mMinVideoSize.getHeight())
                .setFacing(!mIsCameraBack ? 1 : 0)
                .setFlashMode(mIsTorchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);

        // Continuous video focus is used for any non-null type other than picture; a null or
        // picture type gets continuous picture focus.
        builder = builder.setFocusMode(mCaptureType != null
                && !mCaptureType.equals(CAPTURE_TYPE_PICTURE)
                ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        mCameraSource = builder.setCaptureType(mCaptureType != null ? mCaptureType : CAPTURE_TYPE_PICTURE)
                .build();
    }

    /**
     * Holds the fragment only weakly, so messages still queued after the fragment is collected are
     * dropped.
     */
    static class IncomingHandler extends Handler {
        private final WeakReference<CapturingBaseFragment> mCapturingBaseFragmentWR;

        IncomingHandler(CapturingBaseFragment fragment) {
            mCapturingBaseFragmentWR = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CapturingBaseFragment fragment = mCapturingBaseFragmentWR.get();
            if (fragment != null) {
                // When there is no source or preview size yet, the same code is re-posted after 50
                // ms. The retry has no limit and ends only when a size appears or the fragment is
                // gone.
                if (fragment.mCameraSource != null && fragment.mCameraSource.getPreviewSize() != null) {
                    fragment.setVideoSize(fragment.mCameraSourcePreview, msg.what);
                } else {
                    // camera not ready yet, retry shortly
                    Message newMsg = obtainMessage(msg.what);
                    sendMessageDelayed(newMsg, 50);
                }
            }
        }
    }

    /**
     * Scales the preview to fill one screen dimension while keeping the camera aspect ratio, then
     * sizes the overlay to match and, for PREVIEW_SIZE, restarts face quality.
     */
    protected void setVideoSize(CameraSourcePreview cameraSourcePreview, int requestCode) {
        // fit the preview to the screen keeping the camera aspect ratio
        Size previewSize = mCameraSource.getPreviewSize();
        int imageHeight = previewSize.getHeight();
        int imageWidth = previewSize.getWidth();

        if (mCaptureType != null && mCaptureType.equals(CapturingBaseFragment.CAPTURE_TYPE_VIDEO)) {
            // For videos we use VideoSize, it is different then the preview size
            Size videoSize = mCameraSource.getVideoSize();
            imageHeight = videoSize.getHeight();
            imageWidth = videoSize.getWidth();
        }

        // Height over width of the camera image, compared with width over height of the portrait
        // screen. For a 640x480 preview this is 480/640 = 0.75.
        float photoRatio = (float) imageHeight / (float) imageWidth;
        ViewGroup.LayoutParams lParams = cameraSourcePreview.getLayoutParams();

        WindowManager wm = (WindowManager) ((Activity) getContext()).getApplication().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point pt = new Point();
        display.getRealSize(pt);

        int screenWidth;
        int screenHeight;
        // The longer side is always taken as the height, so the same ratio works in both
        // orientations.
        if (pt.y > pt.x) {
            screenHeight = pt.y;
            screenWidth = pt.x;
        } else {
            screenHeight = pt.x;
            screenWidth = pt.y;
        }
        float screenRatio = (float) screenWidth / (float) screenHeight;

        // Example: on a 1080x1920 screen the screen ratio is 0.5625. A photoRatio of 0.75 is
        // larger, so the width is 1080 and the height 1080/0.75 = 1440. A photoRatio of 0.5 gives
        // a width of 0.5*1920 = 960 and a height of 1920.
        if (photoRatio > screenRatio) {
            lParams.width = screenWidth;
            lParams.height = (int) (screenWidth / photoRatio);
        } else {
            lParams.width = (int) (photoRatio * (float) screenHeight);
            lParams.height = screenHeight;
        }
        cameraSourcePreview.setWidthHeight(lParams.width, lParams.height);
        cameraSourcePreview.setLayoutParams(lParams);
        // The frame callback is set on every sizing pass, so a camera rebuilt by switchCamera also
        // gets it.
        registerForFrames();
        // The overlay gets exactly the preview's size, so its hole lines up with the scaled
        // preview.
        if(mCameraRectHoleView != null) {
            ViewGroup.LayoutParams lRectParams = mCameraRectHoleView.getLayoutParams();
            lRectParams.width = lParams.width;
            lRectParams.height = lParams.height;
            mCameraRectHoleView.setCameraPreviewWidthHeight(lParams.width, lParams.height);
            mCameraRectHoleView.setLayoutParams(lRectParams);
        }
        if (requestCode == PREVIEW_SIZE) {
            // Face quality gets the preview dimensions even for video capture, because the frames
            // it receives come from the preview callback.
            startFaceQuality(mCameraSource.getPreviewSize().getWidth(), mCameraSource.getPreviewSize().getHeight());
        }
    }
    // endregion

    // region Preview frames
    protected void registerForFrames() {
        if (mCameraSource != null && mCameraSource.getCamera() != null) {
            Camera camera = mCameraSource.getCamera();
            if (camera != null) {
                // The callback reads mFaceQuality on every frame, so setting or clearing the
                // analyzer takes effect without registering again; null frames are skipped.
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] bytes, Camera camera) {
                        if (bytes != null && mFaceQuality != null) {
                            mFaceQuality.processFrame(bytes);
                        }
                    }
                });
            }
        }
    }

    protected void unRegisterForFrames() {
        if (mCameraSource != null && mCameraSource.getCamera() != null) {
            Camera camera = mCameraSource.getCamera();
            if (camera != null) {
                // Removing the callback stops frames from reaching face quality until
                // registerForFrames runs again.
                camera.setPreviewCallback(null);
            }
        }
    }
    // endregion

    // region Sensors
    protected void registerForSensorEvents() {
        // Needs mCaptureSensorData, which is created only by checkExtras when arguments exist.
        mCaptureSensorData.registerForSensorEvents();
    }

    protected void unregisterForSensorEvents() {
        mCaptureSensorData.unregisterForSensorEvents();
    }
    // endregion

    // region Handle permissions
    protected void requestCameraPermission() {
        Log.w(CapturingBaseFragment.class.getName(), "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The fragment's own requestPermissions is used, so the result arrives in this fragment's
        // onRequestPermissionsResult.
        requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            return;
        }

        // An empty result array, as for a cancelled request, is ignored.
        if (grantResults.length != 0) {
            // Only the first entry is checked, matching the single camera permission requested. On
            // grant the source is built and started.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createCameraSource();
                startCameraSource();
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // On denial a rationale snackbar is shown only when the system says so; its action
                // requests the same permission again. Otherwise the denial is silent.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), Manifest.permission.CAMERA)) {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CapturingBaseFragment.this.requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
                        }
                    };
                    Snackbar.make(this.getActivity().findViewById(android.R.id.content), R.string.permission_camera_rationale,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, listener)
                            .show();
                }
            }
        }
    }
    //endregion

    // region Face Quality
    protected void initFaceQuality(View view, boolean enableInfo, boolean enableBias, boolean enableDetailedLog, String resultsFilePath, QualityThresholdProfile qtp) {
        // The provider builds the analyzer for the given view; the info UI is made visible only
        // when a threshold profile is supplied.
        mFaceQuality = FaceQualityProvider.getFaceQuality(getContext(), view, enableInfo, enableBias, enableDetailedLog, resultsFilePath, qtp);
        if (qtp != null) {
            setFaceQualityUIVisibility(View.VISIBLE);
        }
    }

    protected void setFaceQualityUIVisibility(int visibility) {
        if (mFaceQuality != null) {
            mFaceQuality.setInfoVisibility(visibility);
        }
    }

    protected void startFaceQuality(int imageWidth, int imageHeight) {
        if (mFaceQuality != null) {
            // Stopping first means each PREVIEW_SIZE pass, such as one after switchCamera,
            // restarts analysis with the current image size.
            mFaceQuality.stopFaceQuality();
            mFaceQuality.startFaceQuality();
            mFaceQuality.setImageSize(imageWidth, imageHeight);
        }
    }

    protected void stopFaceQuality() {
        if (mFaceQuality != null) {
            mFaceQuality.stopFaceQuality();
        }
    }

    /**
     * Serializes the current scores to JSON with Gson; returns an empty string when there is no
     * analyzer. getFaceQualityScoresJson returns the score object itself.
     */
    protected String getFaceQualityScores() {
        if(mFaceQuality != null) {
            Gson gson = new Gson();
            QualityThresholdProfile qtp = mFaceQuality.getQualityScores();
            return gson.toJson(qtp);
        }
        return "";
    }

    protected void cropFaceImage(Bitmap bitmap, FaceImageListener faceImageListener) {
        // Without an analyzer this does nothing, and the listener is never called.
        if(mFaceQuality != null) {
            mFaceQuality.cropFaceImage(bitmap, faceImageListener);
        }
    }

    protected QualityThresholdProfile getFaceQualityScoresJson() {
        if(mFaceQuality != null) {
            return mFaceQuality.getQualityScores();
        }
        return null;
    }
    // endregion

    protected String buildMetadataFileName(String resultsPostfix) {
        // With postfix "42" the result is FILE_NAME_PATH followed by "metadata_42.txt".
        return FILE_NAME_PATH + "metadata_" + resultsPostfix + ".txt";
    }
}
