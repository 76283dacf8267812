/*
 * Runs a single photo capture for one picture task and saves it to the database. onCreate reads
 * the arguments and loads the task. onCreateView then wires the UI, sensor listening, face quality
 * and the camera, or closes the activity when no task was found. The take button is enabled only
 * while isDeviceUpright reports true. takePhoto writes a JPEG and switches to a retake/continue
 * bar. Continue turns mFileName, mTimeStamp and the stored sensor data into one PictureData row
 * and moves to the next capturing fragment.
 */
package com.qualevik.daonlab.capturing.picture;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.camera.CameraOvalHoleView;
import com.qualevik.daonlab.camera.CameraSource;
import com.qualevik.daonlab.camera.CameraSourcePreview;
import com.qualevik.daonlab.capturing.CapturingBaseFragment;
import com.qualevik.daonlab.capturing.SensorDataListener;
import com.qualevik.daonlab.capturing.quality.FaceQualityInterface;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.model.ModelEntityInterface;
import com.qualevik.daonlab.model.picture_data.PictureData;
import com.qualevik.daonlab.model.picture_data.PictureDataTableDefinition;
import com.qualevik.daonlab.model.picture_task.PictureTask;
import com.qualevik.daonlab.model.project_task.ProjectTask;
import com.qualevik.daonlab.model.project_task.ProjectTaskTableDefinition;
import com.qualevik.daonlab.tools.DateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PictureCapturingFragment extends CapturingBaseFragment implements View.OnClickListener,
		SensorDataListener
{

	/**
	 * Joined with the inherited FILE_NAME_PATH and the order number, e.g. order "2" gives
	 * FILE_NAME_PATH + "picture_task_2.jpg".
	 */
	private static final String FILE_NAME_ROOT = "picture_task_";
	private static final String FILE_NAME_EXT = ".jpg";

	/**
	 * Path of the JPEG to write and record; set by takePhoto and read by the picture callback and
	 * addDataToList.
	 */
	private String mFileName;
	/**
	 * Set right after a picture is requested and stored with the record on Continue.
	 */
	private String mTimeStamp;
	private PictureTask mPictureTask;
	/**
	 * Created in getPhotosNumber and filled only by addDataToList, then inserted as a whole.
	 */
	private List<ModelEntityInterface> mPictureDataList;

	private TextView mTakePicture;
	/**
	 * Created in onCreateView on the UI thread, so Runnables posted from the picture callback run
	 * there.
	 */
	private Handler mPhotoTakenGUIHandler;
	private View mButtonsContainer;
	private CameraOvalHoleView mCameraOvalHoleView;
    private TextView mPhraseLabel;

	/**
	 * @param projectTaskId - Table project_task, column: id
	 * @param captureTaskId - Table picture_task, column: id
     * @return - fragment
     */
	public static PictureCapturingFragment newInstance(String projectTaskId, String captureTaskId, String orderNo, String projectSessionId) {
		PictureCapturingFragment pictureCapturingFragment = new PictureCapturingFragment();

		Bundle bundle = new Bundle();
		bundle.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_TASK_ID", projectTaskId);
		bundle.putString("com.qualevik.daonlab.capturing.KEY_PROJECT_SESSION_ID", projectSessionId);
        bundle.putString("com.qualevik.daonlab.capturing.KEY_CAPTURE_TASK_ID", captureTaskId);
        bundle.putString("com.qualevik.daonlab.capturing.KEY_ORDER_NO", orderNo);

		pictureCapturingFragment.setArguments(bundle);
		return pictureCapturingFragment;
	}

	public PictureCapturingFragment() {
        // Placeholder name with order 0; takePhoto replaces it before any file is written.
        this.mFileName = FILE_NAME_PATH + FILE_NAME_ROOT + String.valueOf(0) + FILE_NAME_EXT;
	}

	/**
	 * Loads mPictureTask and creates the list only when the project task exists; otherwise both
	 * stay null and onCreateView closes the activity.
	 */
	private void getPhotosNumber() {
		ProjectTask projectTask = (ProjectTask) mDbDriver.getModelEntityById(new ProjectTaskTableDefinition(), mProjectTaskId);
		if(projectTask == null) {
			return;
		}
        mPictureTask = getPictureTaskById(mCaptureTaskId);
		mPictureDataList = new ArrayList<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before getPhotosNumber, which looks records up by mProjectTaskId and
		// mCaptureTaskId.
		checkExtras();
		getPhotosNumber();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_picture_capturing, container, false);

		if(mPictureTask != null) {
			mapUI(rootView);
			/** register for sensor data */
			registerForSensorEvents();
			mCaptureSensorData.setSensorDataListener(this);
            // The threshold profile is resolved from provider and task id before initFaceQuality,
            // which receives it.
            mPictureTask.qualityThresholdProfile = getQualityThresholdProfileById(mPictureTask.qualityProvider, mPictureTask.id);
            initFaceQuality(rootView, mPictureTask.useQuality, mPictureTask.qualityLivePreview, mPictureTask.qualityUI, mPictureTask.qualityProvider, mPictureTask.qualityThresholdProfile);

			mCaptureType = "picture";
			startCameraSource();

			mPhotoTakenGUIHandler = new Handler();
        } else {
            // Nothing can be captured without a task, so the host activity is finished; rootView
            // is still returned.
            getActivity().finish();
        }

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only stops the preview here; the camera source and preview are released in
		// onDestroyView.
		if(mCameraSourcePreview != null) mCameraSourcePreview.stop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		/** unregister for sensor data */
		unregisterForSensorEvents();
		if (mCameraSource != null) {
			mCameraSource.release();
			// Nulled so the null checks in takePhoto, onPause and a second onDestroyView skip the
			// released objects.
			mCameraSource = null;
		}
		if (mCameraSourcePreview != null) {
			mCameraSourcePreview.release();
			mCameraSourcePreview = null;
		}
	}

	private void mapUI(View rootView) {

		mPhraseLabel = (TextView) rootView.findViewById(R.id.phrasePromptLabel);
		mTakePicture = (TextView) rootView.findViewById(R.id.takePhotoBtn);
		mButtonsContainer = rootView.findViewById(R.id.bottomContainerButtons);
		mCameraOvalHoleView = (CameraOvalHoleView) rootView.findViewById(R.id.cameraOvalHole);
		View bottomContainerRetake = rootView.findViewById(R.id.bottomContainerRetake);
        View bottomContainerCont = rootView.findViewById(R.id.bottomContainerCont);

		((TextViewDaon)rootView.findViewById(R.id.nextRetake)).setText(getString(R.string.retake_pict));

		mTakePicture.setOnClickListener(this);

		//Disable Take Picture button, enabled once the device is upright
		mTakePicture.setEnabled(false);
		mTakePicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.video_record_btn_disable));

		// Default prompt, replaced by the task comment whenever a task is loaded.
		mPhraseLabel.setText(getString(R.string.capture_photo_status_msg1));
		if(mPictureTask != null){
			mPhraseLabel.setText(mPictureTask.comment);
		}

		bottomContainerCont.setOnClickListener(this);
		bottomContainerRetake.setOnClickListener(this);

		/** create a camera surface */
		mCameraSourcePreview = (CameraSourcePreview) rootView.findViewById(R.id.cameraSourcePreview);

		// The camera source is created only with camera permission; otherwise permission is
		// requested and no source exists yet.
		int rc = ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA);
		if (rc == PackageManager.PERMISSION_GRANTED) {
			createCameraSource();
		} else {
			requestCameraPermission();
		}
	}

	/**
	 * Shown after a successful save: capture controls and oval hidden, retake/continue bar
	 * visible.
	 */
	private void setReplayRetakeView() {
		mTakePicture.setVisibility(View.INVISIBLE);
        mPhraseLabel.setVisibility(View.INVISIBLE);
		setFaceQualityUIVisibility(View.INVISIBLE);
		mButtonsContainer.setVisibility(View.VISIBLE);
		mCameraOvalHoleView.setVisibility(View.INVISIBLE);
	}

	private void setTakeImageView() {
		mTakePicture.setVisibility(View.VISIBLE);
        mPhraseLabel.setVisibility(View.VISIBLE);
		setFaceQualityUIVisibility(View.VISIBLE);
		mCameraOvalHoleView.setVisibility(View.VISIBLE);
		mButtonsContainer.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

            case R.id.bottomContainerCont:

                // Continue: stop sensors, build the record from the last saved photo, insert the
                // list and move on.
                unregisterForSensorEvents();
                addDataToList();
                mDbDriver.insertModelEntityList(new PictureDataTableDefinition(), mPictureDataList);
                showNextCapturingFragment();
                break;

            case R.id.bottomContainerRetake:

                // Retake restarts preview, face quality at the preview size, frames and sensors,
                // all of which the picture callback or Continue stopped.
                mCameraSource.startCameraPreview();
                setTakeImageView();
                startFaceQuality(mCameraSource.getPreviewSize().getWidth(), mCameraSource.getPreviewSize().getHeight());
                registerForFrames();
                registerForSensorEvents();
                break;

			case R.id.takePhotoBtn:

				takePhoto();
				break;

			default:

				break;

		}
	}

	/**
	 * Builds one PictureData row, e.g. session "s1" and order "2" give id "s1pic2"; sensor
	 * metadata is the data stored between takePhoto and its callback.
	 */
	private void addDataToList() {

		PictureData pictureData = new PictureData();
		pictureData.fileName = mFileName;
		pictureData.timeStamp = mTimeStamp;
		pictureData.projectSessionId = mProjectSessionId;
		pictureData.pictureTaskId = mPictureTask.id;
		pictureData.id = mProjectSessionId + "pic" + mOrderNumber;
        pictureData.metadata = mCaptureSensorData.getStoredSensorData();
        pictureData.qualityScore = getFaceQualityScoresJson();

		mPictureDataList.add(pictureData);
	}

	private void takePhoto() {
		if (mCameraSource == null) {
			return;
		}
		// A retake with the same order number writes to the same file and overwrites it.
		mFileName = FILE_NAME_PATH + FILE_NAME_ROOT + mOrderNumber + FILE_NAME_EXT;

        // Face quality records this shot as an image capture before the picture is requested.
        if(mFaceQuality != null) mFaceQuality.startRecording(FaceQualityInterface.RecordType.Image);

		// The callback stops sensor capture and frames, writes the bytes, then stops preview and
		// face quality; saved turns true only after all these steps succeed.
		mCameraSource.takePicture(null, new CameraSource.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data) {

				boolean saved = false;
				try {

					mCaptureSensorData.stopCapturingSensorData();
                    unRegisterForFrames();

					// Opening the stream replaces any earlier file at this path.
					FileOutputStream fos = new FileOutputStream(mFileName);
					fos.write(data);
					fos.close();

					File f = new File(mFileName);

					if (f.exists() && !f.isDirectory())	Log.d("PictureCapturing", "File exists: " + mFileName);

                    mCameraSource.stopCameraPreview();
					stopFaceQuality();
					saved = true;
				} catch (FileNotFoundException e) {
					Log.e("PictureCapturingFragment", "Failed to create image file");
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					//update GUI on main UI thread
					final boolean photoSaved = saved;
					mPhotoTakenGUIHandler.post(new Runnable() {
						public void run() {
							// On success the retake/continue bar is shown; on failure the capture
							// view stays and only frame delivery is restored.
							if (photoSaved) {
								setReplayRetakeView();
							} else {
								registerForFrames();
							}
						}
					});
				}

			}
		});

		// Timestamp and sensor capture start just after the request, and the callback's
		// stopCapturingSensorData ends that window.
		mTimeStamp = DateUtils.getTimeStamp();
		mCaptureSensorData.startCapturingSensorData(false);
	}

	@Override
	public void isDeviceUpright(final boolean deviceUpright)
	{
        // Switches to the UI thread before touching views; getContext() being null means the
        // fragment is detached and nothing is changed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(getContext() != null) {
                    if (deviceUpright) {
                        // Half-transparent green oval (alpha 100 of 255) marks the upright state
                        // together with the enabled button.
                        mCameraOvalHoleView.setOvalBackgroundColor(Color.argb(100, 0, 255, 0));
                        mTakePicture.setEnabled(true);
                        mTakePicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.video_cancel_btn));
                    } else {
                        mCameraOvalHoleView.resetOvalBackgroundColor();
                        mTakePicture.setEnabled(false);
                        mTakePicture.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.video_record_btn_disable));
                    }
                }

            }
        });
	}

	@Override
	public void deviceCorrectionAngle(float v, float v1) {

	}
}
