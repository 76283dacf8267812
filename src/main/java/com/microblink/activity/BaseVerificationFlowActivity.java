/*
 * Runs a camera scanning flow of up to two steps inside one activity: a combined step that scans
 * the first and then the second side of a document, and an optional additional step. onCreate
 * reads the intent extras and builds the ordered step array. It configures the RecognizerView with
 * the current step's recognizer settings and camera, and stacks overlay views on top. Metadata
 * callbacks draw on-screen feedback and move the combined step from its first side to its second.
 * onScanningDone stores each step's result, advances currentStepIndex through startCurrentStep,
 * and finishes with RESULT_OK after the last step. currentStepIndex, combinedSide and the stored
 * results are state shared by every callback, and subclasses supply the overlays, the additional
 * step configuration and the start hooks for each side and step.
 */
package com.microblink.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.mrz.MrzDetectorResult;
import com.microblink.geometry.Rectangle;
import com.microblink.hardware.camera.AutoFocusRequiredButNotSupportedException;
import com.microblink.hardware.camera.CameraResolutionTooSmallException;
import com.microblink.hardware.camera.CameraType;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.ImageListener;
import com.microblink.library.R;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.GlareMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.metadata.MetadataSettings.ImageMetadataSettings.DebugImageMetadataSettings;
import com.microblink.metadata.OcrMetadata;
import com.microblink.metadata.RecognitionResultMetadata;
import com.microblink.recognition.FeatureNotSupportedException;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognition.RecognizerError;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkid.CombinedRecognitionResult;
import com.microblink.recognizers.blinkid.CombinedRecognizerSettings;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.util.CameraPermissionManager;
import com.microblink.util.Log;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.NonLandscapeOrientationNotSupportedException;
import com.microblink.view.NotSupportedReason;
import com.microblink.view.OnActivityFlipListener;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.view.ocrResult.IOcrResultView;
import com.microblink.view.ocrResult.OcrResultDotsView;
import com.microblink.view.recognition.ParcelableScanResultListener;
import com.microblink.view.recognition.RecognitionType;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.PointSetView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the metadata, camera-event, flip and scan-result listener, and onCreate
 * registers it on mRecognizerView for each of these.
 */
public abstract class BaseVerificationFlowActivity extends AppCompatActivity implements MetadataListener,
        CameraEventsListener, OnActivityFlipListener, ScanResultListener {

    /**
     * Int resource id of the beep sound; when absent it reads as 0, and only a positive id is
     * loaded into the SoundPool.
     */
    public static final String EXTRAS_BEEP_RESOURCE =
            "EXTRAS_BEEP_RESOURCE";
    /**
     * String resource ids for the data-mismatch dialog; a missing key reads as 0, which
     * onScanningDone replaces with a built-in string.
     */
    public static final String EXTRAS_WARNING_DIALOG_NOT_MATCH_TITLE_RES =
            "EXTRAS_WARNING_DIALOG_NOT_MATCH_TITLE";
    public static final String EXTRAS_WARNING_DIALOG_NOT_MATCH_MESSAGE_RES =
            "EXTRAS_WARNING_DIALOG_NOT_MATCH_MESSAGE";
    public static final String EXTRAS_WARNING_DIALOG_NOT_MATCH_BUTTON_TEXT_RES =
            "EXTRAS_WARNING_DIALOG_NOT_MATCH_BUTTON_TEXT";
    /**
     * Boolean passed to setForceUseLegacyCamera; it defaults to false when absent.
     */
    public static final String EXTRAS_USE_LEGACY_CAMERA_API =
            "EXTRAS_USE_LEGACY_CAMERA_API";
    /**
     * When true, FLAG_SECURE is added to the window in onCreate.
     */
    public static final String EXTRAS_SET_FLAG_SECURE =
            "EXTRAS_SET_FLAG_SECURE";
    /**
     * The license key is always set, and the licensee, when present, selects the two-argument
     * setLicenseKey overload.
     */
    public static final String EXTRAS_LICENSE_KEY =
            "EXTRAS_LICENSE_KEY";
    public static final String EXTRAS_LICENSEE =
            "EXTRAS_LICENSEE";
    /**
     * Key under which the combined step result is put into the returned intent, only when no scan
     * result listener was supplied.
     */
    public static final String EXTRAS_COMBINED_RECOGNITION_RESULT =
            "EXTRAS_COMBINED_RECOGNIZER_RESULT";
    /**
     * Parcelable settings for the combined step; when absent the flow has no combined step.
     */
    public static final String EXTRAS_COMBINED_RECOGNIZER_SETTINGS =
            "EXTRAS_COMBINED_RECOGNIZER_SETTINGS";
    /**
     * Camera used by the combined step; when absent the back camera is kept.
     */
    public static final String EXTRAS_COMBINED_CAMERA_TYPE =
            "EXTRAS_CAMERA_TYPE";
    public static final String EXTRAS_IMAGE_LISTENER =
            "EXTRAS_IMAGE_LISTENER";
    /**
     * Read only when an image listener is supplied; when absent, defaults with every image kind
     * enabled are built in onCreate.
     */
    public static final String EXTRAS_IMAGE_METADATA_SETTINGS =
            "EXTRAS_IMAGE_METADATA_SETTINGS";
    /**
     * When present, this listener receives each accepted result, and results are then neither
     * returned in the intent nor kept in saved state.
     */
    public static final String EXTRAS_SCAN_RESULT_LISTENER =
            "EXTRAS_SCAN_RESULT_LISTENER";

    /**
     * Keys for the saved instance state; the step index is always saved, the results only without
     * a scan result listener.
     */
    private static final String STATE_CURRENT_STEP = "STATE_CURRENT_STEP";
    private static final String STATE_COMBINED_STEP_RESULT = "STATE_COMBINED_STEP_RESULT";
    private static final String STATE_ADDITIONAL_STEP_RESULT = "STATE_ADDITIONAL_STEP_RESULT";

    /**
     * Mirrors the lifecycle: onPause steps back to STARTED and onStop back to CREATED, so RESUMED
     * holds only between onResume and onPause.
     */
    public enum ActivityState {
        DESTROYED,
        CREATED,
        STARTED,
        RESUMED
    }

    /**
     * Describes the optional step that follows the combined step; a subclass returns one from
     * createAdditionalStepConfiguration, and returning null leaves the flow with the combined step
     * only.
     */
    public abstract static class AdditionalStepConfiguration {

        public AdditionalStepConfiguration(
                RecognizerSettings recognizerSettings,
                AdditionalStepEventListener additionalStepEventListener
        ) {
            this.recognizerSettings = recognizerSettings;
            this.eventListener = additionalStepEventListener;
        }

        private RecognizerSettings recognizerSettings;
        private AdditionalStepEventListener eventListener;

        /**
         * Called on every start of the step, and the returned view is added to the overlay
         * container, so it must not already have a parent.
         */
        public abstract View createStepCameraOverlay();

        /**
         * When this differs from the camera in use, entering the step recreates the activity so
         * that the other camera is opened.
         */
        public abstract CameraType getCameraType();

        /**
         * Key under which the additional step result is put into the returned intent.
         */
        public abstract String getStepResultIntentExtraKey();

        /**
         * 30000 ms, that is 30 seconds, passed to setNumMsBeforeTimeout when the step's
         * recognition settings are built.
         */
        public int getNumMsBeforeTimeout() {
            return 30000;
        }

        public RecognizerSettings getRecognizerSettings() {
            return recognizerSettings;
        }

        public AdditionalStepEventListener getAdditionalStepEventListener() {
            return eventListener;
        }
    }

    /**
     * Notified through dispatchStepStart each time the additional step begins or is resumed.
     */
    public interface AdditionalStepEventListener {
        void onStartAdditionalStep(boolean showCameraOpenAnimation);
    }

    /**
     * Assigned in onCreate after the layout inflates; the lifecycle methods check it for null
     * because onCreate can return before assigning it.
     */
    protected RecognizerView mRecognizerView;
    private int beepResource = -1;
    /**
     * Id returned by SoundPool.load; onDestroy sets it to -1 so playBeep skips a released pool.
     */
    private int soundId;
    private SoundPool soundPool;

    /**
     * Resource ids of the mismatch dialog texts; 0 means use the built-in default.
     */
    int warningDialogTitleRes, warningDialogMessageRes, warningDialogButtonTextRes;

    /**
     * Created in onCreate; it asks for the camera permission and provides an overlay shown over
     * the camera.
     */
    @Nullable
    private CameraPermissionManager cameraPermissionManager;

    /**
     * Checked in onCameraPreviewStarted so that metering areas are set only while the activity is
     * resumed.
     */
    @NonNull
    protected ActivityState mActivityState = ActivityState.DESTROYED;

    /**
     * Which side of the document the combined step is scanning: it switches to SECOND_SIDE on the
     * first recognition result metadata and goes back to FIRST_SIDE on resume or after a mismatch
     * restart.
     */
    enum CombinedSide {
        FIRST_SIDE, SECOND_SIDE
    }
    /**
     * Set only when combined settings exist, so it stays null in a flow with the additional step
     * alone, which is why the mismatch dialog checks it for null.
     */
    private CombinedSide combinedSide;

    enum VerificationStep {
        COMBINED, ADDITIONAL
    }

    private ParcelableScanResultListener scanResultListener;

    /**
     * Ordered steps, COMBINED first when present and ADDITIONAL last when present, so the array
     * holds one or two entries; onCreate throws before building it if both are absent.
     */
    private VerificationStep[] verificationSteps;
    /**
     * Index into verificationSteps of the step being scanned; it is restored from saved state so
     * that a recreated activity reopens on the same step.
     */
    private int currentStepIndex;

    // nullable and null if combinedRecognizerSettings are null
    @Nullable
    private CombinedRecognizerSettings combinedRecognizerSettings;
    // nullable and null if additionalStepConfiguration is null
    @Nullable
    private AdditionalStepConfiguration additionalStepConfiguration;

    /**
     * Draws the MRZ detector's points over the camera preview; it is cleared whenever OCR results
     * arrive or the results are cleared.
     */
    @Nullable
    private PointSetView pointSetView = null;

    private CameraType combinedCameraType = CameraType.CAMERA_BACKFACE;
    /**
     * Camera the view was opened with in onCreate; startCurrentStep compares the next step's
     * camera with it to decide whether to recreate the activity.
     */
    private CameraType cameraType;

    @Nullable
    private ImageListener imageListener;
    /**
     * Only read when imageListener is non-null, since image metadata is requested only for a
     * listener.
     */
    @Nullable
    private MetadataSettings.ImageMetadataSettings imageMetadataSettings;

    /**
     * Shows OCR results as dots; it accumulates results until clearResults is called.
     */
    private IOcrResultView ocrResultView;

    /**
     * Full-size container holding the current step's overlay; its contents are replaced each time
     * a step starts.
     */
    private FrameLayout stepOverlayContainer;

    // nullable
    @Nullable
    private BaseRecognitionResult combinedStepResult;
    // nullable
    @Nullable
    private BaseRecognitionResult additionalStepResult;
    // nullable (temporary - holds the first side result while the second side of combined step is scanned)
    @Nullable
    private BaseRecognitionResult firstSideResult;


    /**
     * Called in onCreate and on every start of the combined step through startCurrentStep, each
     * time for a new overlay view.
     */
    protected abstract View createCombinedStepCameraOverlay();
    /**
     * Called once in onCreate, after readAdditionalIntentExtras, so it can use the values that
     * method read; returning null skips the additional step.
     */
    protected abstract AdditionalStepConfiguration createAdditionalStepConfiguration();
    /**
     * Receives the non-null intent extras before createAdditionalStepConfiguration runs.
     */
    protected abstract void readAdditionalIntentExtras(Bundle extras);
    /**
     * The animation flag is true when the side starts during scanning, through a step change or a
     * mismatch restart, and false when it starts from onResume.
     */
    protected abstract void onStartCombinedFirstSide(boolean showCameraOpenAnimation);
    /**
     * firstCombinedStepResult is the result captured from the first side's recognition result
     * metadata.
     */
    protected abstract void onStartCombinedSecondSide(boolean showCameraOpenAnimation, @NonNull BaseRecognitionResult firstCombinedStepResult);
    /**
     * Receives false on every resume to reset the indicator, then the detected value for each
     * glare metadata.
     */
    protected abstract void onGlareStatus(boolean isGlareDetected);
    /**
     * Receives mRecognizerView.isCameraTorchSupported() each time the camera preview starts.
     */
    protected abstract void onCameraTorchSupportStatusAvailable(boolean isForcedTorch);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating the layout can fail when the recognizer view rejects a non-landscape
        // orientation; the cause chain is walked to its root to recognise that case.
        try {
            setContentView(R.layout.activity_base_verification_flow);
        } catch (InflateException e) {
            Throwable rootCause = e.getCause();
            while (rootCause.getCause() != null) {
                rootCause = rootCause.getCause();
            }
            // Landscape is requested and the activity recreated; returning here leaves
            // verificationSteps and mRecognizerView null, which onResume and the other lifecycle
            // methods allow for.
            if (rootCause instanceof NonLandscapeOrientationNotSupportedException) {
                Log.e(this, "NonLandscapeOrientationNotSupported");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                recreate();
                return;
            } else {
                // Any other inflate failure is rethrown unchanged.
                throw e;
            }
        }

        // After recreation the step index and results are restored; combinedSide is not saved, so
        // a restored combined step starts again on its first side.
        if (savedInstanceState != null) {
            currentStepIndex = savedInstanceState.getInt(STATE_CURRENT_STEP, 0);
            combinedStepResult = savedInstanceState.getParcelable(STATE_COMBINED_STEP_RESULT);
            additionalStepResult = savedInstanceState.getParcelable(STATE_ADDITIONAL_STEP_RESULT);
        } else {
            currentStepIndex = 0;
        }

        // Extras are required because the license key and recognizer settings arrive only through
        // them.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new NullPointerException("BaseVerificationFlowActivity requires intent extras: license key and recognizer settings");
        }

        boolean useLegacyCameraApi = false;

        final boolean setFlagSecure = extras.getBoolean(EXTRAS_SET_FLAG_SECURE, false);
        if (setFlagSecure) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Default 0 means no beep is loaded further down.
        beepResource = extras.getInt(EXTRAS_BEEP_RESOURCE, 0);
        warningDialogTitleRes = extras.getInt(EXTRAS_WARNING_DIALOG_NOT_MATCH_TITLE_RES);
        warningDialogMessageRes = extras.getInt(EXTRAS_WARNING_DIALOG_NOT_MATCH_MESSAGE_RES);
        warningDialogButtonTextRes = extras.getInt(EXTRAS_WARNING_DIALOG_NOT_MATCH_BUTTON_TEXT_RES);
        // An absent camera type keeps the back camera default.
        CameraType parcelableCameraType = extras.getParcelable(EXTRAS_COMBINED_CAMERA_TYPE);
        if (parcelableCameraType != null) {
            combinedCameraType = parcelableCameraType;
        }
        // Image metadata settings are read only for a supplied listener; without one, images are
        // not requested in the metadata settings below.
        imageListener = extras.getParcelable(EXTRAS_IMAGE_LISTENER);
        if (imageListener != null) {
            imageMetadataSettings = extras.getParcelable(EXTRAS_IMAGE_METADATA_SETTINGS);
        }
        this.scanResultListener = extras.getParcelable(EXTRAS_SCAN_RESULT_LISTENER);

        combinedRecognizerSettings = extras.getParcelable(EXTRAS_COMBINED_RECOGNIZER_SETTINGS);

        useLegacyCameraApi = extras.getBoolean(EXTRAS_USE_LEGACY_CAMERA_API, useLegacyCameraApi);

        final String licenseKey = extras.getString(EXTRAS_LICENSE_KEY);
        final String licensee = extras.getString(EXTRAS_LICENSEE);
        combinedRecognizerSettings = extras.getParcelable(EXTRAS_COMBINED_RECOGNIZER_SETTINGS);
        // The subclass reads its own extras first, because createAdditionalStepConfiguration may
        // depend on them.
        readAdditionalIntentExtras(extras);
        additionalStepConfiguration = createAdditionalStepConfiguration();

        // At least one step is required; without this check verificationSteps would be empty and
        // indexing it would fail.
        if (combinedRecognizerSettings == null && additionalStepConfiguration == null) {
            throw new NullPointerException("Recognizer settings are required.");
        }

        // Example: with both settings present the steps are [COMBINED, ADDITIONAL]; with only an
        // additional configuration they are [ADDITIONAL] and combinedSide stays null.
        List<VerificationStep> verificationStepList = new ArrayList<>();
        if (combinedRecognizerSettings != null) {
            verificationStepList.add(VerificationStep.COMBINED);
            combinedSide = CombinedSide.FIRST_SIDE;
        }
        if (additionalStepConfiguration != null) {
            verificationStepList.add(VerificationStep.ADDITIONAL);
        }
        verificationSteps = verificationStepList.toArray(new VerificationStep[verificationStepList.size()]);
        
        // initialize RecognizerView from layout
        mRecognizerView = findViewById(R.id.recognizerView);

        // An invalid key is only logged here, and setup continues.
        try {
            if (licensee == null) {
                mRecognizerView.setLicenseKey(licenseKey);
            }
            else {
                mRecognizerView.setLicenseKey(licenseKey, licensee);
            }
        } catch (InvalidLicenceKeyException e) {
            Log.e(this, e, "INVALID LICENCE KEY");
        }

        mRecognizerView.setForceUseLegacyCamera(useLegacyCameraApi);

        // The starting step chooses both the recognizer and the camera; after a restore with index
        // 1 the view opens directly on the additional step with that step's camera.
        mRecognizerView.setRecognitionSettings(createRecognitionSettings(verificationSteps[currentStepIndex]));

        cameraType = getCameraTypeForStep(verificationSteps[currentStepIndex]);
        mRecognizerView.setCameraType(cameraType);

        mRecognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);

        mRecognizerView.setScanResultListener(this);

        mRecognizerView.setCameraEventsListener(this);

        // by default, initial activity orientation is portrait
        mRecognizerView.setInitialOrientation(Orientation.ORIENTATION_PORTRAIT);

        // disable pinch to zoom functionality
        mRecognizerView.setPinchToZoomAllowed(false);

        // Returns false below API 24; from API 24 on, it returns true only while the activity is
        // in multi-window mode.
        mRecognizerView.setOrientationAllowedListener(new OrientationAllowedListener() {
            @Override
            public boolean isOrientationAllowed(Orientation orientation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return isInMultiWindowMode();
                }
                return false;
            }
        });

        // A local copy is used so that building default settings does not overwrite the field.
        MetadataSettings.ImageMetadataSettings imageMetadataSettings = this.imageMetadataSettings;
        MetadataSettings metadataSettings = new MetadataSettings();
        if (imageListener != null) {
            // Without caller settings, current video frames, dewarped images, successful scan
            // frames and all debug images are enabled.
            if (imageMetadataSettings == null) {
                imageMetadataSettings = new MetadataSettings.ImageMetadataSettings();

                imageMetadataSettings.setCurrentVideoFrameEnabled(true);
                imageMetadataSettings.setDewarpedImageEnabled(true);
                imageMetadataSettings.setSuccessfulScanFrameEnabled(true);
                DebugImageMetadataSettings dims = new DebugImageMetadataSettings();
                dims.setAll(true);
                imageMetadataSettings.setDebugImageMetadataSettings(dims);
            }

            metadataSettings.setImageMetadataSettings(imageMetadataSettings);
        }
        // OCR, detection, partial result and glare metadata are enabled whether or not an image
        // listener exists; onMetadataAvailable handles each kind.
        metadataSettings.setOcrMetadataAllowed(true);
        metadataSettings.setDetectionMetadataAllowed(true);
        metadataSettings.setPartialResultMetadataAllowed(true);
        metadataSettings.setGlareMetadataAllowed(true);
        mRecognizerView.setMetadataListener(this, metadataSettings);

        // create() runs after every setter above, so the view starts with this configuration.
        mRecognizerView.create();
        
        /** Set up custom views that will be shown over the camera. */
        pointSetView = new PointSetView(this, null, mRecognizerView.getHostScreenOrientation(), 7, ContextCompat.getColor(this, R.color.mrz_point_color));
        mRecognizerView.addChildView(pointSetView, false);

        ocrResultView = new OcrResultDotsView(this, null, mRecognizerView.getHostScreenOrientation());
        mRecognizerView.addChildView(ocrResultView.getView(), false);

        // Created once here and reused; startCurrentStep swaps only its child view.
        stepOverlayContainer = new FrameLayout(this);
        stepOverlayContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stepOverlayContainer.addView(getStepOverlay(verificationSteps[currentStepIndex]));

        mRecognizerView.addChildView(stepOverlayContainer, true);

        // initialize permission manager
        ViewGroup rootGroup = findViewById(R.id.rootRecognizerView);
        // The permission overlay, when one is provided, is added to the root layout so that it
        // sits over the recognizer view.
        cameraPermissionManager = new CameraPermissionManager(this);
        View askPermissionOverlay = cameraPermissionManager.getAskPermissionOverlay();
        if (askPermissionOverlay != null) {
            rootGroup.addView(askPermissionOverlay);
        }

        // SoundPool.Builder exists from API 21; older versions use the deprecated constructor, and
        // both limit playback to one stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(aa)
                    .build();
        } else {
            // noinspection deprecation
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // Only a positive resource id is loaded, and the volume keys then control the music stream
        // the beep plays on.
        if (beepResource > 0) {
            soundId = soundPool.load(this, beepResource, 1);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * additionalStepConfiguration is non-null whenever the step is ADDITIONAL, because that step
     * enters verificationSteps only when a configuration exists.
     */
    private View getStepOverlay(@NonNull VerificationStep step) {
        if (step == VerificationStep.ADDITIONAL) {
            return additionalStepConfiguration.createStepCameraOverlay();
        } else {
            return createCombinedStepCameraOverlay();
        }
    }

    /**
     * Builds settings with exactly one recognizer for the step; the timeout is 30000 ms for the
     * combined step and the configuration's value for the additional step.
     */
    @NonNull
    private RecognitionSettings createRecognitionSettings(@NonNull VerificationStep step) {
        RecognitionSettings recognitionSettings = new RecognitionSettings();

        RecognizerSettings recognizerSettings = null;

        int numMsBeforeTimeout = 30_000;

        switch (step) {
            case COMBINED:
                recognizerSettings = combinedRecognizerSettings;
                break;
            case ADDITIONAL:
                recognizerSettings = additionalStepConfiguration.getRecognizerSettings();
                numMsBeforeTimeout = additionalStepConfiguration.getNumMsBeforeTimeout();
                break;
        }

        recognitionSettings.setNumMsBeforeTimeout(numMsBeforeTimeout);
        recognitionSettings.setRecognizerSettingsArray(new RecognizerSettings[]{recognizerSettings});

        return recognitionSettings;
    }

    /**
     * The combined step uses the camera from the extras, the additional step the camera its
     * configuration names.
     */
    @NonNull
    private CameraType getCameraTypeForStep(@NonNull VerificationStep step) {
        if (step == VerificationStep.ADDITIONAL) {
            return additionalStepConfiguration.getCameraType();
        } else {
            return combinedCameraType;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mActivityState = ActivityState.STARTED;
        if (mRecognizerView != null) {
            mRecognizerView.start();
        }
    }

    /**
     * Each resume resets the glare status and overlays, then reports the current step to the
     * subclass without animation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mActivityState = ActivityState.RESUMED;
        // onCreate returned early and this instance is being recreated, so no step exists yet.
        if (verificationSteps == null) {
            return;
        }
        onGlareStatus(false); // no glare
        clearResults();
        // True when the combined step is on its second side; for example, a user who leaves while
        // scanning the back is sent back to the front, and startCurrentStep drops the first side
        // result.
        boolean onFirstSideOfCombined = verificationSteps[currentStepIndex] == VerificationStep.COMBINED && combinedSide == CombinedSide.SECOND_SIDE;
        if (onFirstSideOfCombined) {
            // if on second side of combined, go back to first
            combinedSide = CombinedSide.FIRST_SIDE;
            // startCurrentStep will call dispatchStepStart
            startCurrentStep(false);
        } else {
            // otherwise just dispatch step start
            dispatchStepStart(false);
        }
        if (mRecognizerView != null) {
            mRecognizerView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityState = ActivityState.STARTED;
        if (mRecognizerView != null) {
            mRecognizerView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityState = ActivityState.CREATED;
        if (mRecognizerView != null) {
            mRecognizerView.stop();
        }
    }

    /**
     * The pool is released once and nulled; an IllegalStateException from release is ignored, and
     * soundId -1 keeps playBeep from playing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityState = ActivityState.DESTROYED;
        if (mRecognizerView != null) {
            mRecognizerView.destroy();
        }
        if (soundPool != null) {
            try {
                soundPool.release();
            } catch (IllegalStateException ignored) {}
            soundPool = null;
            soundId = -1;
        }
    }

    /**
     * The configuration is forwarded to the view, then both drawing overlays are realigned to the
     * new host orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mRecognizerView == null) {
            return;
        }
        mRecognizerView.changeConfiguration(newConfig);

        if (ocrResultView != null) {
            ocrResultView.setHostActivityOrientation(mRecognizerView.getHostScreenOrientation());
        }

        if (pointSetView != null) {
            pointSetView.setHostActivityOrientation(mRecognizerView.getHostScreenOrientation());
        }
    }

    /**
     * With a scan result listener only the step index is saved, so the results are null after a
     * restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_STEP, currentStepIndex);
        if (scanResultListener == null) {
            outState.putParcelable(STATE_COMBINED_STEP_RESULT, combinedStepResult);
            outState.putParcelable(STATE_ADDITIONAL_STEP_RESULT, additionalStepResult);
        }
    }

    /**
     * Torch support is reported on every preview start, before the resumed check.
     */
    @Override
    public void onCameraPreviewStarted() {
        onCameraTorchSupportStatusAvailable(mRecognizerView.isCameraTorchSupported());

        // at this point camera is read so we can perform real autofocus
        if (mActivityState == ActivityState.RESUMED) {
            RectF[] meteringRectangle = new RectF[1];
            // do tap to focus on 33% of the screen, around the center
            float focusSize = 0.33f;
            float focusX = 0.33f;
            float focusY = 0.33f;
            meteringRectangle[0] = new Rectangle(focusX, focusY, focusSize, focusSize).toRectF();
            // A single relative metering area is set; this happens only while resumed, so a
            // preview started during other states keeps its focus settings.
            mRecognizerView.setMeteringAreas(meteringRectangle, true);
        }
    }

    @Override
    public void onCameraPreviewStopped() {

    }

    /**
     * The instanceof checks run in order and the first match picks the message; every branch shows
     * a dialog that finishes the activity.
     */
    @Override
    public void onError(Throwable throwable) {
        String errorTitle = getString(R.string.mbWarningTitle);

        if (throwable instanceof CameraResolutionTooSmallException) {
            Log.e(this, throwable, "Camera resolution too low!");
            showErrorDialog(errorTitle, getString(R.string.FeatureUnsuportedDevice));
        } else if (throwable instanceof RecognizerError) {
            Log.e(this, throwable, "There was an error starting a native recognizer. Reason: {}", throwable.getMessage());
            showErrorDialog(errorTitle, getString(R.string.mbErrorInitializing));
        } else if (throwable instanceof UnsatisfiedLinkError) {
            Log.e(this, throwable, "Native library not loaded!");
            showErrorDialog(errorTitle, getString(R.string.mbErrorInitializing));
        } else if (throwable instanceof AutoFocusRequiredButNotSupportedException) {
            Log.e(this, throwable, "Autofocus required, but not supported!");
            showErrorDialog(errorTitle, getNotSupportedMessage(NotSupportedReason.NO_AUTOFOCUS_CAMERA));
        } else if (throwable instanceof FeatureNotSupportedException) {
            // The message comes from the exception's reason through getNotSupportedMessage.
            FeatureNotSupportedException fnse = (FeatureNotSupportedException) throwable;
            String notSupportedMessage = getNotSupportedMessage(fnse.getReason());
            showErrorDialog(errorTitle, notSupportedMessage);
        } else if (throwable instanceof SecurityException) {
            Log.e(this, throwable, "Camera permission not given!");
            showErrorDialog(errorTitle, getString(R.string.mbCameraNotAllowed));
        } else {
            showErrorDialog(errorTitle, getString(R.string.mbCameraNotReady));
        }
    }

    /**
     * The dialog cannot be cancelled, so its OK button is the only way out, and it finishes the
     * activity with RESULT_CANCELED.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message)
                .setNeutralButton(getString(R.string.mbOK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED);
                        BaseVerificationFlowActivity.this.finish();
                    }
                })
                .setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * NO_CAMERA, UNSUPPORTED_PROCESSOR_ARCHITECTURE and BLACKLISTED_DEVICE share one message, and
     * any reason not listed yields null.
     */
    private String getNotSupportedMessage(NotSupportedReason reason) {
        switch (reason) {
            case CUSTOM_UI_FORBIDDEN:
                return getString(R.string.CustomUIForbidden);
            case INVALID_LICENSE_KEY:
                return getString(R.string.InvalidLicense);
            case NO_CAMERA:
                // fall through
            case UNSUPPORTED_PROCESSOR_ARCHITECTURE:
                // fall through
            case BLACKLISTED_DEVICE:
                return getString(R.string.FeatureUnsuportedDevice);
            case UNSUPPORTED_ANDROID_VERSION:
                return getString(R.string.FeatureUnsuportedAndroidVersion);
            case NO_AUTOFOCUS_CAMERA:
                return getString(R.string.FeatureUnsuportedAutofocus);
            default:
                return null;
        }
    }

    /**
     * The manager asks for the permission, and the system's answer comes back through
     * onRequestPermissionsResult below.
     */
    @Override
    public void onCameraPermissionDenied() {
        cameraPermissionManager.askForCameraPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        cameraPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Overlays drawn from unfocused frames are removed when focusing fails.
     */
    @Override
    public void onAutofocusFailed() {
        clearResults();
    }

    @Override
    public void onAutofocusStarted(Rect[] areas) {

    }

    @Override
    public void onAutofocusStopped(Rect[] areas) {

    }

    /**
     * Routes each metadata kind to its view or hook; detection and OCR drive the overlays, and
     * recognition results drive the first-to-second side switch of the combined step.
     */
    @Override
    public void onMetadataAvailable(Metadata metadata) {
        if (metadata instanceof DetectionMetadata) {
            DetectorResult detectorResult = ((DetectionMetadata) metadata).getDetectionResult();
            // A detection without a result clears both overlays; a non-MRZ detector result leaves
            // them unchanged.
            if (detectorResult == null) {
                clearResults();
                return;
            }
            if (detectorResult instanceof MrzDetectorResult) {
                if (pointSetView != null) {
                    pointSetView.setPointsDetectionResult(((MrzDetectorResult) detectorResult).getPointsDetectorResult());
                }
            }
        } else if (metadata instanceof OcrMetadata) {
            // OCR dots replace any MRZ points, so the two overlays are not shown together.
            ocrResultView.addOcrResult(((OcrMetadata) metadata).getOcrResult());
            if (pointSetView != null) {
                pointSetView.setPointsDetectionResult(null);
            }
        } else if (metadata instanceof GlareMetadata) {
            onGlareStatus(((GlareMetadata) metadata).isGlareDetected());
        } else if (metadata instanceof ImageMetadata) {
            // Image metadata is requested only when imageListener is set in onCreate, so the
            // listener exists here.
            imageListener.onImageAvailable(((ImageMetadata) metadata).getImage());
        } else if (metadata instanceof RecognitionResultMetadata) {
            BaseRecognitionResult recognitionResult = ((RecognitionResultMetadata) metadata).getScannedResult();

            // Only a result arriving on the first side of the combined step is acted on; the
            // second side and the additional step finish through onScanningDone.
            boolean firstSideOfCombinedFinished = verificationSteps[currentStepIndex] == VerificationStep.COMBINED && combinedSide == CombinedSide.FIRST_SIDE;

            if (firstSideOfCombinedFinished) {
                playBeep();
                combinedSide = CombinedSide.SECOND_SIDE;
                // Kept so that dispatchStepStart can pass it to onStartCombinedSecondSide.
                firstSideResult = recognitionResult;
                // dispatchStepStart is called to notify that user needs to scan second side
                clearResults();
                dispatchStepStart(true);
            }
        }
    }

    /**
     * Removes all OCR dots and MRZ points; both views are null-checked because it can run before
     * onCreate created them.
     */
    private void clearResults() {
        if (ocrResultView != null) {
            ocrResultView.clearOcrResults();
        }
        if (pointSetView != null) {
            pointSetView.setPointsDetectionResult(null);
        }
    }

    /**
     * Same realignment as onConfigurationChanged, triggered when the activity flips.
     */
    @Override
    public void onActivityFlip() {
        if (mRecognizerView != null) {
            if (ocrResultView != null) {
                ocrResultView.setHostActivityOrientation(mRecognizerView.getHostScreenOrientation());
            }

            if (pointSetView != null) {
                pointSetView.setHostActivityOrientation(mRecognizerView.getHostScreenOrientation());
            }
        }
    }

    @Override
    public void onScanningDone(RecognitionResults results) {
        if (results == null) {
            return;
        }

        BaseRecognitionResult[] recognitionResults = results.getRecognitionResults();

        // by default we resume scanning
        boolean resumeScanning = true;

        // always pause scanning
        pauseScanning();

        // Exactly one result is expected, because createRecognitionSettings configures one
        // recognizer per step; any other count is ignored and scanning resumes.
        if (recognitionResults == null || recognitionResults.length != 1 ) {
            resumeScanning();
            return;
        }
        final BaseRecognitionResult stepResult = recognitionResults[0];
        VerificationStep step = verificationSteps[currentStepIndex];

        // The combined step accepts only a SUCCESSFUL recognition type, while the additional step
        // accepts any type.
        if (step == VerificationStep.COMBINED && results.getRecognitionType() != RecognitionType.SUCCESSFUL) {
            // allow scanning to continue for combined step
            resumeScanning();
            return;
        }

        playBeep();

        // The listener sees every accepted result before it is stored.
        if (scanResultListener != null) {
            scanResultListener.onScanningDone(results);
        }
        if (step == VerificationStep.ADDITIONAL) {
            additionalStepResult = stepResult;
        } else if (step == VerificationStep.COMBINED && stepResult instanceof CombinedRecognitionResult) {
            combinedStepResult = stepResult;
            CombinedRecognitionResult combinedResult = (CombinedRecognitionResult) stepResult;
            // On a data mismatch the flow does not advance; the dialog's button restarts from
            // index 0 on the first side and resumes scanning.
            if (!combinedResult.isDocumentDataMatch()) {
                // disable scanning until dialog is dismissed
                resumeScanning = false;
                // A resource id of 0 from the extras falls back to the built-in string.
                int titleRes = warningDialogTitleRes != 0 ? warningDialogTitleRes : R.string.mbAlertTitle;
                int messageRes = warningDialogMessageRes != 0 ? warningDialogMessageRes : R.string.mbDataNotMatchMsg;
                int buttonTextRes = warningDialogButtonTextRes != 0 ? warningDialogButtonTextRes : R.string.mbScanAgain;

                new AlertDialog.Builder(this)
                        .setTitle(titleRes)
                        .setMessage(messageRes)
                        .setCancelable(false)
                        .setPositiveButton(buttonTextRes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                currentStepIndex = 0;
                                if (combinedSide != null) {
                                    combinedSide = CombinedSide.FIRST_SIDE;
                                }
                                // startCurrentStep will call dispatchStepStart(true)
                                startCurrentStep(true);
                                resumeScanning();
                            }
                        })
                        .create()
                        .show();

            }
        }
        // Example: with [COMBINED, ADDITIONAL] and index 0 the index becomes 1 and the additional
        // step starts; at index 1, the last, the activity finishes.
        if (resumeScanning) {
            if (currentStepIndex < (verificationSteps.length - 1)) {
                currentStepIndex++;
                // startCurrentStep will call dispatchStepStart(true)
                startCurrentStep(true);
            } else {
                Intent returnIntent = new Intent();
                // Results go into the intent only without a listener: the combined result, the
                // additional result under the configuration's key, and a SUCCESSFUL
                // RecognitionResults wrapping the combined result.
                if (scanResultListener == null) {
                    returnIntent.putExtra(EXTRAS_COMBINED_RECOGNITION_RESULT, combinedStepResult);

                    AdditionalStepConfiguration additionalStepConfiguration = this.additionalStepConfiguration;
                    if (additionalStepConfiguration != null) {
                        returnIntent.putExtra(
                                additionalStepConfiguration.getStepResultIntentExtraKey(),
                                additionalStepResult
                        );
                    }

                    RecognitionResults recognitionResultsToReturn = new RecognitionResults(
                            new BaseRecognitionResult[]{combinedStepResult},
                            RecognitionType.SUCCESSFUL
                    );

                    returnIntent.putExtra("EXTRAS_RECOGNITION_RESULTS", recognitionResultsToReturn);
                }
                setResult(RESULT_OK, returnIntent);
                finish();
                // activity is finishing, so scanning is not resumed
                resumeScanning = false;
            }
        }
        // Reached only when the flow advanced to another step or the step result needs no dialog,
        // so scanning continues on the step now current.
        if (resumeScanning) {
            resumeScanning();
        }
    }

    /**
     * Shows the overlay and applies the recognizer settings of the step at {@code currentStepIndex}.
     * @param showCameraOpenAnimation whether to show camera open animation
     */
    private void startCurrentStep(boolean showCameraOpenAnimation) {
        VerificationStep nextStep = verificationSteps[currentStepIndex];
        CameraType nextStepCameraType = getCameraTypeForStep(nextStep);

        // A different camera requires recreation; onSaveInstanceState stores the already advanced
        // index, so the new instance opens on that step with its camera.
        if (nextStepCameraType != cameraType) {
            // if the step expects another camera type, the activity is recreated
            // so that the proper camera is opened for the current step of the flow
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
            return;
        }

        clearResults();

        // The old overlay is removed before the new one is added, so the container holds one step
        // overlay at a time.
        stepOverlayContainer.removeAllViews();
        stepOverlayContainer.addView(getStepOverlay(nextStep));

        // The stale result of the step being started is dropped; restarting the combined step
        // forgets the first side result.
        if (nextStep == VerificationStep.ADDITIONAL) {
            additionalStepResult = null;
        } else {
            firstSideResult = null;
        }
        RecognitionSettings newRecognitionSettings = createRecognitionSettings(nextStep);
        // The recognizers are swapped in place on the open camera, which is why this runs only
        // when the camera type is unchanged.
        mRecognizerView.reconfigureRecognizers(newRecognitionSettings);

        dispatchStepStart(showCameraOpenAnimation);
    }

    /**
     * Combined steps go to the side-specific subclass hook, passing firstSideResult for the second
     * side, and additional steps go to the configuration's listener.
     */
    private void dispatchStepStart(boolean showCameraOpenAnimation) {
        VerificationStep currentStep = verificationSteps[currentStepIndex];
        if (currentStep == VerificationStep.COMBINED) {
            switch (combinedSide) {
                case FIRST_SIDE:
                    onStartCombinedFirstSide(showCameraOpenAnimation);
                    break;
                case SECOND_SIDE:
                    onStartCombinedSecondSide(showCameraOpenAnimation, firstSideResult);
                    break;
            }
        } else if (currentStep == VerificationStep.ADDITIONAL) {
            additionalStepConfiguration.getAdditionalStepEventListener().onStartAdditionalStep(showCameraOpenAnimation);
        }
    }

    /**
     * Plays at full volume on both channels, without looping, at normal rate; it is skipped after
     * onDestroy released the pool.
     */
    private void playBeep() {
        if (soundPool != null && soundId != -1) {
            soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    protected void resumeScanning() {
        if (mRecognizerView == null) {
            return;
        }
        // Passes false only while the combined step is on its second side, and true for every
        // other step and side.
        boolean needToStopAndStart = (verificationSteps[currentStepIndex] != VerificationStep.COMBINED || combinedSide != CombinedSide.SECOND_SIDE);
        mRecognizerView.resumeScanning(needToStopAndStart);
    }

    protected void pauseScanning() {
        if (mRecognizerView != null) {
            mRecognizerView.pauseScanning();
        }
    }
}
