/*
 * Runs a camera scanning screen that reads its setup from intent extras, builds a RecognizerView,
 * drives it through the Android lifecycle and returns recognition results to the caller through
 * setResult. onCreate calls createRecognizerView, which checks the recognizer settings and calls
 * the subclass hook configureOverlay. onCreate then applies the remaining extras, adds the views,
 * calls create and finally onRecognizerViewReady. The lifecycle callbacks keep activityState in
 * step and forward start, resume, pause, stop and destroy to the view. Detection metadata and
 * errors update the status text, the quad and point overlays or show dialogs that cancel the
 * activity, while onScanningDone puts the results in an intent and finishes once overlay
 * animations end.
 */
package com.microblink.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.points.PointsDetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.geometry.Rectangle;
import com.microblink.hardware.camera.AutoFocusRequiredButNotSupportedException;
import com.microblink.hardware.camera.CameraResolutionTooSmallException;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.ImageListener;
import com.microblink.library.R;
import com.microblink.locale.LanguageUtils;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.metadata.MetadataSettings.ImageMetadataSettings;
import com.microblink.metadata.MetadataSettings.ImageMetadataSettings.DebugImageMetadataSettings;
import com.microblink.metadata.TextMetadata;
import com.microblink.recognition.FeatureNotSupportedException;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognition.RecognizerError;
import com.microblink.recognition.ResourceProvider;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.secured.FocusRectangleView;
import com.microblink.secured.NativeLibraries;
import com.microblink.secured.NativeLibraryState;
import com.microblink.util.CameraPermissionManager;
import com.microblink.util.Log;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.CameraSurface;
import com.microblink.view.NonLandscapeOrientationNotSupportedException;
import com.microblink.view.NotSupportedReason;
import com.microblink.view.OnActivityFlipListener;
import com.microblink.view.OnSizeChangedListener;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.view.recognition.DetectionStatus;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.PointSetView;
import com.microblink.view.viewfinder.quadview.QuadViewManager;
import com.microblink.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.view.viewfinder.quadview.QuadViewPreset;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply configureOverlay, which runs inside onCreate before most extras are applied,
 * and onRecognizerViewReady, which runs after setContentView. The lifecycle methods are final, so
 * activityState and the forwarding to the recognizer view always run.
 */
public abstract class BaseScanActivity extends Activity implements MetadataListener, CameraEventsListener, OnActivityFlipListener, OnSizeChangedListener, OrientationAllowedListener, ScanResultListener {

	/**
	 * The dialog code checks this state, and pausing and stopping step it back down: onPause sets
	 * STARTED and onStop sets CREATED.
	 */
	enum ActivityState {
		/** Activity has been destroyed */
		DESTROYED,
		/** Activity has just being created */
		CREATED,
		/** Activity has just being started */
		STARTED,
		/** Activity is resumed and user is interacting with it */
		RESUMED;
	}
	
	/**
	 * Read in onCreate and passed to the recognizer view, together with EXTRAS_LICENSEE when that
	 * extra is present.
	 */
	public static final String EXTRAS_LICENSE_KEY = "EXTRAS_LICENSE_KEY";
	
	public static final String EXTRAS_LICENSEE = "EXTRAS_LICENSEE";
	
	public static final String EXTRAS_RECOGNITION_SETTINGS = "EXTRAS_RECOGNITION_SETTINGS";
	
	/**
	 * onScanningDone puts the RecognitionResults under this key in the result intent.
	 */
	public static final String EXTRAS_RECOGNITION_RESULTS = "EXTRAS_RECOGNITION_RESULTS";
	
	/**
	 * Raw sound resource for the beep; only values above 0 cause a SoundPool to be created.
	 */
	public static final String EXTRAS_BEEP_RESOURCE = "EXTRAS_BEEP_RESOURCE";

	public static final String EXTRAS_SET_FLAG_SECURE = "EXTRAS_SET_FLAG_SECURE";

	public static final String EXTRAS_HELP_INTENT = "EXTRAS_HELP_INTENT";
	
	/**
	 * A value of 0 or a missing extra falls back to R.layout.camera_splash.
	 */
	public static final String EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE = "EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE";

	public static final String EXTRAS_SHOW_FOCUS_RECTANGLE = "EXTRAS_SHOW_FOCUS_RECTANGLE";

	public static final String EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING = "EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING";

	public static final String EXTRAS_CAMERA_TYPE = "EXTRAS_CAMERA_TYPE";

	public static final String EXTRAS_CAMERA_ASPECT_MODE = "EXTRAS_CAMERA_ASPECT_MODE";

	/**
	 * A missing or null value falls back to CameraSurface.SURFACE_DEFAULT.
	 */
	public static final String EXTRAS_SET_REQUESTED_CAMERA_SURFACE = "EXTRAS_SET_REQUESTED_CAMERA_SURFACE";

	public static final String EXTRAS_CAMERA_VIDEO_PRESET = "EXTRAS_CAMERA_VIDEO_PRESET";

	public static final String EXTRAS_USE_LEGACY_CAMERA_API = "EXTRAS_USE_LEGACY_CAMERA_API";

	public static final String EXTRAS_ROTATE_ROI = "EXTRAS_ROTATE_ROI";

	public static final String EXTRAS_ROI = "EXTRAS_ROI";

	public static final String EXTRAS_ALLOW_PINCH_TO_ZOOM = "EXTRAS_ALLOW_PINCH_TO_ZOOM";

	public static final String EXTRAS_IMAGE_LISTENER = "EXTRAS_IMAGE_LISTENER";

	/**
	 * Only read when EXTRAS_IMAGE_LISTENER is present; without it, onCreate builds settings that
	 * enable every image type, including all debug images.
	 */
	public static final String EXTRAS_IMAGE_METADATA_SETTINGS = "EXTRAS_IMAGE_METADATA_SETTINGS";
	
	/**
	 * Stays -1 until onCreate reads the extra, where a missing extra yields 0; the SoundPool is
	 * created only when the value is above 0.
	 */
	private int beepResource = -1;
	/**
	 * Sound id returned by SoundPool.load; -1 means nothing is loaded, so playBeep does nothing.
	 * onDestroy resets it to -1.
	 */
	private int beepStreamId = -1;
	
	// Help
	protected Button helpButton = null;
	/**
	 * Decides in onResume whether the help button is shown or hidden.
	 */
	protected Intent helpIntent = null;
	
	// Back and torch buttons
	protected Button backButton = null;
	protected Button torchButton = null;
	/**
	 * Package-private so TorchButtonListener can read it. It is reset to false each time the torch
	 * button is set up in onCameraPreviewStarted.
	 */
	boolean torchOn = false;
	
	// SoundPool used to beep
	private SoundPool soundPool = null;
	
	// Status view
	/** Status view displays results. */
	protected TextView statusView = null;
	/** User can add metadata to metadata status text.
	 * View is created by addStatusView method. */
	protected TextView metadataTextView = null;


	/**
	 * Created by inflateOverlay. finishWhenAnimationsDone finishes immediately when both this and
	 * pointSetView are null.
	 */
	protected QuadViewManager quadViewManager = null;
	
	protected PointSetView pointSetView = null;

	/**
	 * Constructed with the activity, so it posts to the main thread; postStatusText and
	 * onMetadataAvailable use it to touch views from callback threads.
	 */
	protected Handler mHandler = new Handler();

	// Recognizer view
	RecognizerView mRecognizerView;

	/**
	 * Set by inflateOverlay; addStatusView adds to it, so that method needs the overlay inflated
	 * first.
	 */
	protected ViewGroup contentLayout;
	private FrameLayout rootFrame = null;
	private View splashView = null;
	
	protected FocusRectangleView focusRectangleView = null;
	protected boolean showFocusRectangle = false;
	
	/**
	 * Replaced in createRecognizerView by the parcelable from the extras, or by a fresh instance
	 * if that is null; getRequiredOrientation reads it afterwards.
	 */
	protected RecognitionSettings recognitionSettings = new RecognitionSettings();
	
	private CameraPermissionManager cameraPermissionManager;
	
	/**
	 * Set while a finish is deferred for animations or after recreate is requested; isFinishing
	 * ORs it in so onResume shows no error dialog in those cases.
	 */
	private boolean mFinishing = false;

	protected ImageListener imageListener = null;

	/**
	 * Filled in by createRecognizerView and the image-listener branch of onCreate before
	 * setMetadataListener hands it to the view.
	 */
	protected MetadataSettings metadataSettings = new MetadataSettings();

	/**
	 * Current activity state.
	 */
	private ActivityState activityState = ActivityState.DESTROYED;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Set first, so dialogs raised during creation see CREATED and are not shown.
		activityState = ActivityState.CREATED;

		// Applies the library language to the resources before super.onCreate and before any
		// string or layout is loaded.
		LanguageUtils.setLanguageConfiguration(getResources());
		super.onCreate(savedInstanceState);
		Log.i(this, "onCreate: {}", this);
		Log.d(this, "My instance is: {}", getClass().getName());

		// set the main view
		rootFrame = new FrameLayout(this);
		rootFrame.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		rootFrame.setVisibility(View.VISIBLE);

		cameraPermissionManager = new CameraPermissionManager(this);
		
		// createRecognizerView throws NullPointerException when extras are missing or no usable
		// recognizer settings exist. Returning with a null view makes onResume show the
		// NoRecognizers dialog.
		try {
			mRecognizerView = createRecognizerView(getIntent().getExtras());
		} catch (NullPointerException e) {
			mRecognizerView = null;
			return;
		} catch (NonLandscapeOrientationNotSupportedException e) {
			// Locks landscape and recreates the activity; mFinishing stops onResume from showing
			// the not-supported dialog for this discarded instance.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			recreate();
			mFinishing = true;
			mRecognizerView = null;
			return;
		}

		// read splash screen layout resource
		int splashScreenLayoutResource = 0;
		boolean optimizeCameraForNearScan = false;
		
		CameraType cameraType = CameraType.CAMERA_DEFAULT;
		CameraAspectMode aspectMode = CameraAspectMode.ASPECT_FILL;
		CameraSurface requestedSurfaceForCameraDisplay = CameraSurface.SURFACE_DEFAULT;

		// The same extras bundle was already consumed in createRecognizerView; here the camera,
		// license and image options are applied to the view that was created.
		Bundle arguments = getIntent().getExtras();
		if (arguments != null) {
			if (arguments.getBoolean(EXTRAS_SET_FLAG_SECURE, false)) {
				getWindow().addFlags(
						android.view.WindowManager.LayoutParams.FLAG_SECURE);
			}
			
			// A missing extra yields 0, which the check near the end of onCreate treats as no
			// beep.
			beepResource = arguments.getInt(EXTRAS_BEEP_RESOURCE, 0);

			helpIntent = arguments.getParcelable(EXTRAS_HELP_INTENT);

			splashScreenLayoutResource = arguments.getInt(EXTRAS_SPLASH_SCREEN_LAYOUT_RESOURCE, 0);

			optimizeCameraForNearScan = arguments.getBoolean(EXTRAS_OPTIMIZE_CAMERA_FOR_NEAR_SCANNING, false);

			cameraType = (CameraType) arguments.getParcelable(EXTRAS_CAMERA_TYPE);

			aspectMode = (CameraAspectMode) arguments.getParcelable(EXTRAS_CAMERA_ASPECT_MODE);

			requestedSurfaceForCameraDisplay = (CameraSurface) arguments.getParcelable(EXTRAS_SET_REQUESTED_CAMERA_SURFACE);

			VideoResolutionPreset videoResolutionPreset = (VideoResolutionPreset) arguments.getParcelable(EXTRAS_CAMERA_VIDEO_PRESET);
			mRecognizerView.setVideoResolutionPreset(videoResolutionPreset);

			boolean useLegacyCameraApi = arguments.getBoolean(EXTRAS_USE_LEGACY_CAMERA_API, false);
			mRecognizerView.setForceUseLegacyCamera(useLegacyCameraApi);

			boolean rotateROI = arguments.getBoolean(EXTRAS_ROTATE_ROI, false);
			Rectangle roi = arguments.getParcelable(EXTRAS_ROI);
			mRecognizerView.setScanningRegion(roi, rotateROI);

			boolean allowPinchToZoom = arguments.getBoolean(EXTRAS_ALLOW_PINCH_TO_ZOOM, false);
			mRecognizerView.setPinchToZoomAllowed(allowPinchToZoom);

			String key = arguments.getString(EXTRAS_LICENSE_KEY);
			String licensee = arguments.getString(EXTRAS_LICENSEE);

			// Uses the one-argument form when no licensee is given. An invalid key is only logged
			// and setup continues.
			try {
				if (licensee == null) {
					mRecognizerView.setLicenseKey(key);
				} else {
					mRecognizerView.setLicenseKey(key, licensee);
				}
			} catch (InvalidLicenceKeyException e) {
				Log.e(this, e, "INVALID LICENCE KEY");
			}

			/** enable image processing if needed */
			imageListener = arguments.getParcelable(EXTRAS_IMAGE_LISTENER);
			if (imageListener != null) {
				ImageMetadataSettings ims = arguments.getParcelable(EXTRAS_IMAGE_METADATA_SETTINGS);
				// Without explicit settings, video frames, dewarped images, successful-scan frames
				// and all debug images are enabled.
				if (ims == null) {
					// use default settings
					ims = new ImageMetadataSettings();
					ims.setCurrentVideoFrameEnabled(true);
					ims.setDewarpedImageEnabled(true);
					ims.setSuccessfulScanFrameEnabled(true);
					DebugImageMetadataSettings dims = new DebugImageMetadataSettings();
					dims.setAll(true);
					ims.setDebugImageMetadataSettings(dims);
				}
				metadataSettings.setImageMetadataSettings(ims);
			}
		}

		// finish setup
		if (splashScreenLayoutResource == 0) {
			splashScreenLayoutResource = R.layout.camera_splash; 
		}
		if (requestedSurfaceForCameraDisplay == null) {
			requestedSurfaceForCameraDisplay = CameraSurface.SURFACE_DEFAULT;
		}

		// Inflated without a parent; it is attached to rootFrame below.
		splashView = getLayoutInflater().inflate(splashScreenLayoutResource, null);
		if (splashView != null) {
			splashView.setVisibility(View.VISIBLE);
		}

		// getRequiredOrientation may return null, for example when no recognizer needs landscape
		// or the native library is not loaded.
		mRecognizerView.setInitialOrientation(getRequiredOrientation());
		mRecognizerView.setCameraType(cameraType);
		mRecognizerView.setRequestedSurfaceViewForCameraDisplay(requestedSurfaceForCameraDisplay);
		mRecognizerView.setOptimizeCameraForNearScan(optimizeCameraForNearScan);
		mRecognizerView.setAspectMode(aspectMode);
		mRecognizerView.setOrientationAllowedListener(this);
		mRecognizerView.setMetadataListener(this, metadataSettings);
		mRecognizerView.setOnSizeChangedListener(this);
		mRecognizerView.setCameraEventsListener(this);
		mRecognizerView.setOnActivityFlipListener(this);

		// finally, add views to GUI
		rootFrame.addView(mRecognizerView);
		if (splashView != null) {
			rootFrame.addView(splashView);
		}
		View camPermissionOverlay = cameraPermissionManager.getAskPermissionOverlay();
		if (camPermissionOverlay != null) {
			rootFrame.addView(camPermissionOverlay);
		}

		// create runs before setContentView, and onRecognizerViewReady runs after it, once the
		// view tree is attached.
		mRecognizerView.create();

		setContentView(rootFrame);

		onRecognizerViewReady(mRecognizerView);

		if (beepResource > 0) {
			// At most one stream plays at a time; the sound is loaded once here and replayed by
			// playBeep.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			beepStreamId = soundPool.load(this, beepResource, 1);
		}
	}

	/**
	 * Called once at the end of onCreate, after create and setContentView, and only when the view
	 * was built without error.
	 */
	protected abstract void onRecognizerViewReady(RecognizerView recognizerView);

	/**
	 * Must run after inflateOverlay, because the text view is added to contentLayout and pinned to
	 * its top centre.
	 */
	protected final void addStatusView() {
		metadataTextView = new TextView(this);
		metadataTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		metadataTextView.setBackgroundResource(R.drawable.rounded_border);
		metadataTextView.setPadding(6, 6, 6, 6);
		metadataTextView.setTextColor(getResources().getColor(R.color.statusForeground));
		metadataTextView.setTextSize(14);
		metadataTextView.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams tmpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		tmpParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		contentLayout.addView(metadataTextView, tmpParams);
	}

	/**
	 * Plays beep if it was enabled with setter.
	 */
	protected final void playBeep() {
		// Plays at full volume on both channels with priority 1, no loop and normal rate.
		if (soundPool!= null && beepStreamId != -1) {
			soundPool.play(beepStreamId, 1f, 1f, 1, 0, 1.0f);
		}
	}

	
	@Override
	protected final void onStart() {
		super.onStart();

		activityState = ActivityState.STARTED;
		Log.i(this, "onStart: {}", this);
		if (mRecognizerView != null) {
			mRecognizerView.start();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Forwards the result so the permission manager can react to the user's choice.
		cameraPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	protected final void onResume() {
		LanguageUtils.setLanguageConfiguration(getResources());
		super.onResume();

		activityState = ActivityState.RESUMED;
		Log.i(this, "onResume: {}, finishing: {}", this, isFinishing());

		if (mRecognizerView != null) {
			mRecognizerView.resume();

			// The splash is shown again on every resume and fades out in onCameraPreviewStarted
			// once the preview runs.
			if (splashView != null) {
				splashView.setVisibility(View.VISIBLE);
			}
			if (statusView != null) {
				setStatusText(getString(R.string.Align));
			}
			// With no help intent the help button is hidden and the torch button moves to the
			// top-right corner it would have used.
			if (helpButton != null) {
				if (helpIntent != null) {
					helpButton.setVisibility(View.VISIBLE);
				} else {
					helpButton.setVisibility(View.INVISIBLE);
					FrameLayout.LayoutParams torchParams = (FrameLayout.LayoutParams) torchButton.getLayoutParams();
					torchParams.gravity = Gravity.TOP | Gravity.RIGHT;
					torchButton.setLayoutParams(torchParams);
				}
			}
		} else if (!isFinishing()) {
			showNotSupportedDialog(getString(R.string.NoRecognizers));
		}
	}

	@Override
	protected final void onPause() {
		super.onPause();

		// Pausing steps the state back to STARTED, so RESUMED-only actions such as metering and
		// the torch setup stop running.
		activityState = ActivityState.STARTED;
		Log.i(this, "onPause: {}", this);
		
		if (mRecognizerView != null) {
			mRecognizerView.pause();
		}
	}

	@Override
	protected final void onStop() {
		super.onStop();

		activityState = ActivityState.CREATED;
		Log.i(this, "onStop: {}", this);

		if (mRecognizerView != null) {
			mRecognizerView.stop();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.i(this, "onConfigurationChanged: {}", this);
		
		if (mRecognizerView != null) {
			mRecognizerView.changeConfiguration(newConfig);
			if (quadViewManager != null) {
				quadViewManager.configurationChanged(mRecognizerView, newConfig);
			}
			if (pointSetView != null) {
				pointSetView.setHostActivityOrientation(mRecognizerView.getHostScreenOrientation());
			}
		}
	}

	@Override
	public void onActivityFlip() {
		if (quadViewManager != null) {
			quadViewManager.configurationChanged(mRecognizerView, getResources().getConfiguration());
		}
		if (pointSetView != null) {
			pointSetView.setHostActivityOrientation(mRecognizerView.getHostScreenOrientation());
		}
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();

		activityState = ActivityState.DESTROYED;
		Log.i(this, "onDestroy: {}", this);

		if (mRecognizerView != null) {
			mRecognizerView.destroy();
			mRecognizerView = null;
		}

		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
			beepStreamId = -1;
		}
		ResourceProvider.INSTANCE.release();
	}

	/**
	 * Overridable hook that inflateOverlay calls; the default builds the quad view from the
	 * scan-activity corner preset.
	 */
	protected QuadViewManager createQuadViewManager(RecognizerView recognizerView) {
		return QuadViewManagerFactory.createQuadViewFromPreset(recognizerView, QuadViewPreset.DEFAULT_CORNERS_FROM_SCAN_ACTIVITY);
	}
	
	/** Inflate overlay layout, which contains back and torch buttons */
	protected final void inflateOverlay(RecognizerView recognizerView, int overlayResourceId) {
		contentLayout = (ViewGroup) getLayoutInflater().inflate( overlayResourceId, null );

		quadViewManager = createQuadViewManager(recognizerView);

		pointSetView = new PointSetView(this, null, recognizerView.getHostScreenOrientation());

		backButton = (Button) contentLayout.findViewById(R.id.defaultBackButton);
		backButton.setText(R.string.mbHome);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
		});

		torchButton = (Button) contentLayout.findViewById(R.id.defaultTorchButton);
		torchButton.setVisibility(View.GONE);

		if (pointSetView != null) {
			recognizerView.addChildView(pointSetView, false);
		}

		// showFocusRectangle comes from the extras and is read in createRecognizerView before
		// configureOverlay can call this method.
		if (showFocusRectangle) {
			Log.i(this, "Enabling focus rectangle view");
			focusRectangleView = new FocusRectangleView(this);
			recognizerView.addChildView(focusRectangleView, false);
		}

		// make overlay the top-most view
		recognizerView.addChildView(contentLayout, true);
	}
	
	/**
	 * Used from detection and autofocus callbacks that may not run on the main thread; the text is
	 * applied later through mHandler.
	 */
	private void postStatusText(final CharSequence statusText) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setStatusText(statusText);
			}
		});
	}
	
	/** Sets text to status view. Please call this method only on UI thread.
	 * 
	 * @param statusText status text to set. If null or equal to current status
	 *  text, operation is no-op.
	 */
	protected final void setStatusText(CharSequence statusText) {
		if (statusView != null && statusText != null && !statusView.getText().equals(statusText)) {
			statusView.setText(statusText);
		}
	}
	
	/**
	 * A function that finishes this activity when the camera finishes all the required animations.
	 * Subclass can call this function if it wants to finish when animations are done.
	 */
	protected final void finishWhenAnimationsDone() {
		if (quadViewManager == null && pointSetView == null) {
			// no way for animations to be running
			super.finish();
			return;
		}

		mFinishing = true;

		final Timer timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if ((quadViewManager != null && quadViewManager.isAnimationInProgress())
						|| (pointSetView != null && pointSetView.isAnimationInProgress())) {
					Log.v(BaseScanActivity.this, "Waiting for animations to end...");
				} else {
					timer.cancel();
					BaseScanActivity.super.finish();
				}
			}
		}, 0, 100);
	}

	@Override
	public boolean isFinishing() {
		return mFinishing || super.isFinishing();
	}

	@Override
	public boolean isOrientationAllowed(Orientation orientation) {
		Orientation first = getRequiredOrientation();
		if ((first == Orientation.ORIENTATION_LANDSCAPE_LEFT
				|| first == Orientation.ORIENTATION_LANDSCAPE_RIGHT)
				&& !(orientation == Orientation.ORIENTATION_LANDSCAPE_LEFT
				|| orientation == Orientation.ORIENTATION_LANDSCAPE_RIGHT) ) {
			return false;
		}
		return true;
	}

	/**
	 * Maps each detection status to a status string through postStatusText; any other status
	 * leaves the text unchanged, and nothing happens without a status view.
	 */
	private void showDetectionStatus(DetectionStatus recognitionStatus) {
		if (statusView != null) {
			if (recognitionStatus == DetectionStatus.SUCCESS) {
				postStatusText(getString(R.string.Processing));
			} else if (recognitionStatus == DetectionStatus.FAIL){
				postStatusText(getString(R.string.Align));
			} else if (recognitionStatus == DetectionStatus.CAMERA_TOO_HIGH){
				postStatusText(getString(R.string.CameraTooHigh));
			} else if (recognitionStatus == DetectionStatus.PARTIAL_OBJECT){
				postStatusText(getString(R.string.PartialDetected));
			} else if (recognitionStatus == DetectionStatus.CAMERA_AT_ANGLE){
				postStatusText(getString(R.string.CameraAtAngle));
			} else if (recognitionStatus == DetectionStatus.CAMERA_TOO_NEAR){
				postStatusText(getString(R.string.CameraTooNear));
			}
		}
	}

	@Override
	public void onMetadataAvailable(Metadata metadata) {
		if (metadata instanceof TextMetadata) {
			final String text = ((TextMetadata) metadata).getText();

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (metadataTextView != null && !metadataTextView.getText().equals(text)) {
						metadataTextView.setText(text);
					}
				}
			});
		} else if (metadata instanceof DetectionMetadata) {
			DetectorResult result = ((DetectionMetadata) metadata).getDetectionResult();
			if (result == null) {
				if (quadViewManager != null) {
					quadViewManager.animateQuadToDefaultPosition();
				}
				if (pointSetView != null) {
					pointSetView.setPointsDetectionResult(null);
				}
				showDetectionStatus(DetectionStatus.FAIL);
			} else {
				processDetectionResult(result);
			}
		} else if (metadata instanceof ImageMetadata) {
			imageListener.onImageAvailable(((ImageMetadata) metadata).getImage());
		}
	}

	/**
	 * Overridable. A points result feeds pointSetView, while a quad result animates the quad and
	 * clears the points; other result types are ignored.
	 */
	protected void processDetectionResult(DetectorResult result) {
		if (result instanceof PointsDetectorResult) {
			PointsDetectorResult pdResult = (PointsDetectorResult) result;
			if (pointSetView != null) {
				pointSetView.setPointsDetectionResult(pdResult);
			}
			showDetectionStatus(result.getDetectionStatus());
		} else if (result instanceof QuadDetectorResult) {
			if (quadViewManager != null) {
				quadViewManager.animateQuadToDetectionPosition((QuadDetectorResult) result);
			}
			showDetectionStatus(result.getDetectionStatus());
			if (pointSetView != null) {
				pointSetView.setPointsDetectionResult(null);
			}
		}
	}

	@Override
	public void onAutofocusFailed() {
		postStatusText(getString(R.string.AutofocusFail));

		if (quadViewManager != null) {
			quadViewManager.animateQuadToDefaultPosition();
		}
		if (pointSetView != null) {
			pointSetView.setPointsDetectionResult(null);
		}
	}

	@Override
	public void onAutofocusStopped(Rect[] areas) {
		if (areas == null) {
			Log.i(this, "Autofocus stopped with focusing areas being null");
		} else {
			Log.i(this, "Autofocus stopped");
			for (int i = 0; i < areas.length; ++i) {
				Log.d(this, "Focus area: {}", areas[i]);
			}
		}
		if (focusRectangleView != null) {
			focusRectangleView.setRectangles(null);
		}
	}

	@Override
	public void onAutofocusStarted(Rect[] areas) {
		if (areas == null) {
			Log.i(this, "Autofocus started with focusing areas being null");
		} else {
			Log.i(this, "Autofocus started");
			for (int i = 0; i < areas.length; ++i) {
				Log.d(this, "Focus area: {}", areas[i]);
			}
		}
		if (focusRectangleView != null) {
			focusRectangleView.setRectangles(areas);
		}
	}

	@Override
	public void onCameraPreviewStopped() {
		// do nothing by default
	}

	@Override
	public void onCameraPermissionDenied() {
		// ask the user for camera permission
		cameraPermissionManager.askForCameraPermission();
	}
	
	@Override
	public void onSizeChanged(int w, int h) {
		/* onSizeChanged() method of overlay view could be used to update margins of button immediately after
		 * padding has been set. */
		Log.d(this, "[onSizeChanged] Width:{}, Height:{}", w, h);
		
		final int appName_hor_padding = (int) (w * 0.07);
		final int appName_ver_padding = (int) (h * 0.07);

		int xMargin, yMargin;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			xMargin = appName_ver_padding;
			yMargin = appName_hor_padding;
		} else {
			xMargin = appName_hor_padding;
			yMargin = appName_ver_padding;
		}
		
		if (helpButton != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) helpButton.getLayoutParams();
			if (params.rightMargin != xMargin || params.topMargin != yMargin) {
				params.setMargins(xMargin, yMargin, xMargin, yMargin);
				helpButton.setLayoutParams(params);
			}
		}
		if (backButton != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) backButton.getLayoutParams();
			if (params.leftMargin != xMargin || params.topMargin != yMargin) {
				params.setMargins(xMargin, yMargin, xMargin, yMargin);
				backButton.setLayoutParams(params);
			}
		}
		if (torchButton != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) torchButton.getLayoutParams();
			if (params.leftMargin != xMargin || params.topMargin != yMargin) {
				params.setMargins(xMargin, yMargin, xMargin, yMargin);
				torchButton.setLayoutParams(params);
			}
		}
		
		if (statusView != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) statusView.getLayoutParams();
			if (params.bottomMargin != yMargin) {
				params.setMargins(xMargin, yMargin, xMargin, yMargin);
				statusView.setLayoutParams(params);
			}
		}
	}
	
	@Override
	public void onCameraPreviewStarted() {
		
		// fade out splash screen if it is visible
		if (splashView != null && splashView.getVisibility() == View.VISIBLE) {
			Animation splashHideAnimation = new AlphaAnimation(1.0f, 0.0f);
			splashHideAnimation.setDuration(500);
			splashHideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// nothing
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					// nothing
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					splashView.setVisibility(View.GONE);
				}
			});
			splashView.startAnimation(splashHideAnimation);
			
			if (activityState == ActivityState.RESUMED) {	// do it only if activity has been resumed
				// This block runs only while the splash is still visible, that is, on the first
				// preview start after each resume.
				mRecognizerView.setMeteringAreas(new RectF[]{new RectF(0.33f, 0.33f, 0.66f, 0.66f)}, true);
			}
		}
		
		if (activityState == ActivityState.RESUMED) {	// do it only if activity has been resumed
			// The torch button appears only when the camera reports torch support; torchOn is
			// reset because the button text and icon are reset to the off state.
			if(mRecognizerView.isCameraTorchSupported() && torchButton != null) {
				torchButton.setVisibility(View.VISIBLE);
				torchButton.setText(R.string.mbLightOff);
				torchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightoff, 0, 0, 0);
				torchOn = false;
				torchButton.setOnClickListener(new TorchButtonListener(this));
			}
		}
	}
	
	@Override
	public void onError(Throwable exc) {
		if (exc instanceof CameraResolutionTooSmallException) {
			Log.e(this, exc, "Camera resolution too low!");
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.mbWarningTitle);
			alertDialog.setMessage(getString(R.string.FeatureUnsuportedDevice));
			alertDialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setResult(Activity.RESULT_CANCELED, null);
					finish();
				}
			});
			alertDialog.setCancelable(false);
			if (activityState == ActivityState.RESUMED) {
				alertDialog.show();
			}
		} else if (exc instanceof RecognizerError) {
			Log.e(this, exc, "There was an error starting a native recognizer. Reason: {}", exc.getMessage());
			showInitErrorDialog();
		} else if (exc instanceof UnsatisfiedLinkError) {
			// camera could not start because native library is not loaded
			Log.e(this, exc, "Native library not loaded!");
			showInitErrorDialog();
		} else if (exc instanceof AutoFocusRequiredButNotSupportedException) {
			Log.e(this, exc, "Autofocus required, but not supported!");
			showNotSupportedDialog(getNotSupportedMessage(NotSupportedReason.NO_AUTOFOCUS_CAMERA));
		} else if (exc instanceof FeatureNotSupportedException) {
			FeatureNotSupportedException fnse = (FeatureNotSupportedException) exc;
			showNotSupportedDialog(getNotSupportedMessage(fnse.getReason()));
		} else if (exc instanceof SecurityException) {
			Log.e(this, exc, "Camera permission not given!");
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.mbWarningTitle);
			alertDialog.setMessage(getString(R.string.mbCameraNotAllowed));
			alertDialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setResult(Activity.RESULT_CANCELED, null);
					finish();
				}
			});
			alertDialog.setCancelable(false);
			if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
				alertDialog.show();
			}
		} else {
			Log.e(this, exc, "Camera not ready!");
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.mbWarningTitle);
			alertDialog.setMessage(getString(R.string.mbCameraNotReady));
			alertDialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setResult(Activity.RESULT_CANCELED, null);
					finish();
				}
			});
			alertDialog.setCancelable(false);
			if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
				alertDialog.show();
			}
		}
	}

	/**
	 * Blacklisted device, no camera and unsupported processor share the generic device message. A
	 * reason not listed returns null.
	 */
	private String getNotSupportedMessage(NotSupportedReason reason) {
		switch (reason) {
		case BLACKLISTED_DEVICE:
			return getString(R.string.FeatureUnsuportedDevice);
		case INVALID_LICENSE_KEY:
			return getString(R.string.InvalidLicense);
		case NO_AUTOFOCUS_CAMERA:
			return getString(R.string.FeatureUnsuportedAutofocus);
		case NO_CAMERA:
			return getString(R.string.FeatureUnsuportedDevice);
		case UNSUPPORTED_ANDROID_VERSION:
			return getString(R.string.FeatureUnsuportedAndroidVersion);
		case UNSUPPORTED_PROCESSOR_ARCHITECTURE:
			return getString(R.string.FeatureUnsuportedDevice);
		case CUSTOM_UI_FORBIDDEN:
			return getString(R.string.CustomUIForbidden);
		}
		
		return null;
	}

	/**
	 * Shared by the onResume failure path and the feature errors; the dialog appears only while
	 * the activity is started or resumed.
	 */
	private void showNotSupportedDialog(String reason) {
		Log.e(this, "Not supported reason: {}", reason);
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.mbWarningTitle);
		alertDialog.setMessage(reason);
		alertDialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
		});
		alertDialog.setCancelable(false);
		if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
			alertDialog.show();
		}
	}

	/**
	 * Used for recognizer and native-library load errors, with the same non-cancelable
	 * cancel-and-finish dialog as the other errors.
	 */
	private void showInitErrorDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.mbWarningTitle);
		alertDialog.setMessage(getString(R.string.mbErrorInitializing));
		alertDialog.setButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(Activity.RESULT_CANCELED, null);
				finish();
			}
		});
		alertDialog.setCancelable(false);
		if (activityState == ActivityState.RESUMED || activityState == ActivityState.STARTED) {
			alertDialog.show();
		}
	}

	/**
	 * Get the orientation of Activity which will satisfy required conditions
	 * @return orientation that should be used if possible
	 */
	private Orientation getRequiredOrientation() {
		if (!NativeLibraryState.isLoaded()) {
			Log.w(this, "It seems that lib{}.so has not been loaded!", NativeLibraries.NAMES[0]);
			return null;
		}

		RecognizerSettings[] settings = recognitionSettings.getRecognizerSettingsArray();
		if (settings != null) {
			for (RecognizerSettings rs : settings) {
				if (rs != null && rs.requiresLandscapeMode()) {
					return Orientation.ORIENTATION_LANDSCAPE_RIGHT;
				}
			}
		} else {
			Log.e(this, "Settings array is null! This configuration is not supported anymore. Will set default orientation to activity default.");
		}
		return null;
		
	}

	/**
	 * Throws NullPointerException when the settings array is null or empty, or when every element
	 * is null: [null, s] passes, [null, null] throws. A missing bundle also throws here when
	 * getBoolean is called. onCreate catches these.
	 */
	private RecognizerView createRecognizerView(Bundle extras) {
		showFocusRectangle = extras.getBoolean(EXTRAS_SHOW_FOCUS_RECTANGLE, false);

		/* Create recognizer view. */
		mRecognizerView = new RecognizerView(this);

		recognitionSettings = extras.getParcelable(EXTRAS_RECOGNITION_SETTINGS);
		if (recognitionSettings == null) {
			recognitionSettings = new RecognitionSettings();
		}
		mRecognizerView.setRecognitionSettings(recognitionSettings);
		
		RecognizerSettings[] settingsArray = recognitionSettings.getRecognizerSettingsArray();
		if (settingsArray == null || settingsArray.length == 0) {
			throw new NullPointerException("Recognizer settings array cannot be null nor empty!");
		}
		int nullSettingsCount = 0;
		for (RecognizerSettings rs : settingsArray) {
			if (rs == null) {
				++nullSettingsCount;
			}
		}
		if (nullSettingsCount == settingsArray.length) {
			throw new NullPointerException("At least one element in recognizer settings array must be non-null!");
		}

		mRecognizerView.setScanResultListener(this);

		// configure overlay
		if (recognitionSettings.getRecognitionMode() != 0) {
			metadataSettings.setDebugMetadataAllowed(true);
		}
		metadataSettings.setDetectionMetadataAllowed(true);
		configureOverlay(mRecognizerView, extras);

		return mRecognizerView;
	}

	/**
	 * Called from createRecognizerView while the recognizer view is new, before the extras in
	 * onCreate configure the camera. This is where a subclass normally calls inflateOverlay.
	 */
	protected abstract void configureOverlay(RecognizerView recognizerView, Bundle extras);


	/** This method will be called when scanning is finished.
	 * 
	 * @param results recognition results of this scanning
	 */
	@Override
	public void onScanningDone(RecognitionResults results) {
		// The beep plays before the status text is set, even for an unsuccessful scan.
		playBeep();

		switch (results.getRecognitionType()) {
		case SUCCESSFUL:
			setStatusText(getString(R.string.FullRecognition) );
			break;
		case UNSUCCESSFUL:
			setStatusText(getString(R.string.NoRecognition) );
			break;
		case PARTIAL:
			setStatusText(getString(R.string.PartialRecognition) );
			break;
		default:
			break;
		}

		Intent returnIntent = new Intent();
		// Scanning is paused so no further results arrive while the activity finishes.
		mRecognizerView.pauseScanning();

		// return results if there are any, otherwise cancel
		BaseRecognitionResult[] resultArray = results.getRecognitionResults();
		// Non-empty results return RESULT_OK and wait for overlay animations to end. An empty or
		// null array cancels and finishes immediately.
		if (resultArray != null && resultArray.length > 0) {
			returnIntent.putExtra(EXTRAS_RECOGNITION_RESULTS, results);
			setResult(Activity.RESULT_OK, returnIntent);
			finishWhenAnimationsDone();
		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

}
