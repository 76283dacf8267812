package com.qualevik.dmds.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.qualevik.dmds.R;
import com.qualevik.dmds.activities.DMDSPreviewActivity;
import com.qualevik.dmds.managers.BaseViewManager;
import com.qualevik.dmds.managers.DMDSCustomScanListener;
import com.qualevik.dmds.managers.DMDSDefaultScanListener;
import com.qualevik.dmds.managers.DMDSFlashStateChangeListener;
import com.qualevik.dmds.managers.DMDSResultParserListener;
import com.qualevik.dmds.managers.FaceAnalyzer;
import com.qualevik.dmds.managers.OrientationManager;
import com.qualevik.dmds.managers.ViewManagerFactory;
import com.qualevik.dmds.models.DMDSDocumentDetectionMetadata;
import com.qualevik.dmds.models.DMDSMrzDetectionMetadata;
import com.qualevik.dmds.models.DMDSOptions;
import com.qualevik.dmds.models.DMDSOrientation;
import com.qualevik.dmds.models.DMDSOverlayType;
import com.qualevik.dmds.models.DMDSQuadrangle;
import com.qualevik.dmds.models.DMDSRect;
import com.qualevik.dmds.models.DMDSResult;
import com.qualevik.dmds.models.DocTypeEnum;
import com.qualevik.dmds.models.ScanProgress;
import com.qualevik.dmds.utils.DMDSDocTypeParser;
import com.qualevik.dmds.utils.DMDSError;
import com.qualevik.dmds.utils.DMDSPointParser;
import com.qualevik.dmds.utils.DMDSResultParser;
import com.qualevik.dmds.utils.DMDSUtilities;
import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.multi.MultiDetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.detectors.quad.mrtd.MRTDDetectorResult;
import com.microblink.geometry.Rectangle;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.Image;
import com.microblink.image.ImageType;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.ImageMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognition.InvalidLicenceKeyException;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.OnActivityFlipListener;
import com.microblink.view.OnSizeChangedListener;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.view.recognition.DetectionStatus;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents an Scan View which is the part of DMDS SDK offering the user interface for document scanning.
 */

public class DMDSScanView extends RelativeLayout implements DMDSResultParserListener, OrientationManager.OrientationListener, MetadataListener, CameraEventsListener, OnActivityFlipListener, OnSizeChangedListener, ScanResultListener {

    private static final String LOG_TAG = "DMDSScanView";
    private static final int DEFAULT_RETRY_LIMIT = 2;
    private static int MAX_DETECTIONS = 2;
    private static String PREFERENCES_NAME = "com.qualevik.dmds.PREFERENCES_KEY";
    private static String CAMERA_PERMISSION_PREF_KEY = "com.qualevik.dmds.CAMERA_PERMISSION_KEY";

    private OrientationManager orientationManager;
    private Thread scanThread;
    private RecognizerView recognizerView;
    private Handler uiHandler = new Handler();
    private Image dewarpedImage;
    private Image successfulScanImage;
    private Bitmap processedBitmap;
    private double frameQuality;
    private boolean resultReceived = false;
    private DMDSOptions options = new DMDSOptions();
    private DMDSDefaultScanListener defaultListener = null;
    private DMDSCustomScanListener customListener = null;
    private int dewarpedFrameCount = 0;
    private int successfulFrameCount = 0;
    private Handler scanTimeoutHandler = new Handler();
    private Handler fallbackHandler = new Handler();
    private BaseViewManager overlayView = null;
    private DMDSOverlayType overlayType = DMDSOverlayType.DEFAULT;
    private int detectionCount = 0;
    private Rectangle scanningRegion = null;
    private boolean scanningRegionAnimated = false;
    private Orientation currentOrientation = Orientation.ORIENTATION_UNKNOWN;
    private DMDSFlashStateChangeListener flashListener = null;
    private DMDSQuadrangle detectedQuadrangle = null;
    private DMDSResult scanResult = null;
    private boolean scanTimedOut = false;
    private DMDSResultParser resultParser = null;
    private boolean documentRecognitionMode = true;
    private List<DocTypeEnum> originalDocumentTypes = null;

    /**
     *
     * @param context Context in which DMDSScanView will be used
     */
    public DMDSScanView(Context context) {

        super(context);
        initOrientationListener(context);
    }

    /**
     *
     * @param context Context in which DMDSScanView will be used
     * @param attrs is The attributes of the XML tag that is inflating the view
     */
    public DMDSScanView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initOrientationListener(context);
    }

    /**
     *
     * @param context Context in which DMDSScanView will be used
     * @param attrs is The attributes of the XML tag that is inflating the view
     * @param defStyleAttr The current context's [R.attr], or 0 for default style is not available
     */
    public DMDSScanView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initOrientationListener(context);
    }

    /**
     *
     * @param context Context in which DMDSScanView will be used
     * @param attrs is The attributes of the XML tag that is inflating the view
     * @param defStyleAttr The current context's [R.attr], or 0 for default style is not available
     * @param defStyleRes is A resource identifier of a style resource that supplies default values for the view, used only if defStyleAttr is 0 or can not be found in the theme.
     */
    public DMDSScanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initOrientationListener(context);
    }

    /**
     * Initialize orientation manager with context
     * @param context
     */
    private void initOrientationListener(Context context) {

        // The argument 3 is passed through to OrientationManager unchanged; this view is its
        // listener.
        orientationManager = new OrientationManager(context, 3, this);
        orientationManager.enable();
    }

    /**
     * Presents the image after scanning.
     * Present user Done with calling overlay view setScanProgress() method with ScanProgress.DONE parameter.
     * @param result is image containing the document
     */
    private void showDoneWithImage(final Bitmap result) {

        overlayView.setScanProgress(ScanProgress.SCANNED);

        // The SCANNED state stays visible for 500 ms before DONE and the result image are shown.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayView.setScanProgress(ScanProgress.DONE);

                setNotificationMessage(DMDSScanView.this.getContext().getString(R.string.dmds_done));

                if (result != null) {
                    overlayView.setResultImage(result);
                }
            }
        }, 500);
    }

    /**
     * Delivers error with reason for failed scanning
     * @param err is error reason
     */
    private void notifyScanFailed(DMDSError err) {
        DMDSResult res = resultParser.parseFailureResult(null, dewarpedImage, successfulScanImage, frameQuality);
        if (overlayType == DMDSOverlayType.DEFAULT) {
            if (defaultListener != null)
                defaultListener.documentScannedFailed(err, res);
        } else if (customListener != null)
            customListener.detectionTimeOut(err);
    }

    /**
     * Validates options in DMDSOption Object
     * @param options for validation
     * @return true if data inside object valid for use, false if not
     */
    private boolean validateOptions(DMDSOptions options)
    {
        DMDSError err = null;
        boolean ret = true;

        if(options == null) {
            err = new DMDSError(getContext().getString(R.string.dmds_error_option_not_set), DMDSError.DMDSErrorCode.DMDSErrorCodeEmptyOptions);
            ret = false;
        } else if(options.getDocumentTypes().size() == 0) {
            err = new DMDSError(getContext().getString(R.string.dmds_error_not_valid_prop_doc_type), DMDSError.DMDSErrorCode.DMDSErrorCodeMissingDocumentType);
            ret = false;
        } else if(options.getDocumentTypes().size() > 1 && !hasNoEdgeDetection(options.getDocumentTypes())) {
            err = new DMDSError(getContext().getString(R.string.dmds_error_not_valid_prop_edge), DMDSError.DMDSErrorCode.DMDSErrorCodeEdgeDetectionWithDocumentRecognition);
            ret = false;
        }

        // Every registered listener gets the validation error; the default listener gets null in
        // place of a result.
        if(!ret) {
            if (defaultListener != null)
                defaultListener.documentScannedFailed(err, null);
            if (customListener != null)
                customListener.documentScanFailed(err);
        }

        return ret;
    }

    /**
     * Check document types for Edge detection
     * @param documentTypes
     * @return true if no Edge detected in document types list, false if Edge detected
     */
    private boolean hasNoEdgeDetection(List<DocTypeEnum> documentTypes) {

        for (DocTypeEnum documentType : documentTypes) {
            if(documentType == DocTypeEnum.EdgeDetection) {
                return false;
            }
        }

        return true;
    }

    /**
     *  Gets activity orientation
     *  @return orientation of activity, 0 if no activity is found
     */
    private int getActivityOrientation() {

        int orientation = 0;
        try {
            // getActivity may return null; the null dereference is caught and 0 is returned.
            Activity activity = DMDSUtilities.getActivity(getContext());
            orientation = activity.getResources().getConfiguration().orientation;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Creates and configure recognizer
     * @return true if there was no errors, false if there was
     */
    private boolean configureRecognizer() {

        RecognitionSettings recognitionSettings = new RecognitionSettings();
        RecognizerSettings[] recSettArray = DMDSDocTypeParser.getInstance().getRecognizerSettings(options.getDocumentTypes());
        recognitionSettings.setRecognizerSettingsArray(recSettArray);
        recognitionSettings.setFrameQualityEstimationMode(RecognitionSettings.FrameQualityEstimationMode.ALWAYS_ON);
        recognizerView.setRecognitionSettings(recognitionSettings);

        try {
            recognizerView.setLicenseKey(options.getLicenseKey());
        } catch (InvalidLicenceKeyException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Invalid licence key!");
            if (defaultListener != null)
                defaultListener.documentScannedFailed(DMDSError.errorForCode(getContext(), DMDSError.DMDSErrorCode.DMDSErrorCodeLicenseNotValid), null);
            if (customListener != null)
                customListener.documentScanFailed(DMDSError.errorForCode(getContext(), DMDSError.DMDSErrorCode.DMDSErrorCodeLicenseNotValid));
            return false;
        }
        recognizerView.setScanResultListener(this);
        recognizerView.setCameraEventsListener(this);

        // Every orientation is allowed; the hook only tells the custom listener about a real
        // change.
        recognizerView.setOrientationAllowedListener(new OrientationAllowedListener() {

            @Override
            public boolean isOrientationAllowed(Orientation orientation) {

                if(customListener != null) {
                    DMDSOrientation prevOrientation = DMDSOrientation.fromOrientation(recognizerView.getCurrentOrientation());
                    DMDSOrientation newOrientation = DMDSOrientation.fromOrientation(orientation);
                    if(prevOrientation != newOrientation) {
                        customListener.orientationAboutToChange(prevOrientation, newOrientation);
                    }
                }
                return true;
            }
        });

        if (overlayType == DMDSOverlayType.CUSTOM && scanningRegion != null) {

            recognizerView.setScanningRegion(scanningRegion, scanningRegionAnimated);
        }

        recognizerView.setOnSizeChangedListener(this);

        MetadataSettings metadataSettings = new MetadataSettings();
        metadataSettings.setDetectionMetadataAllowed(true);
        MetadataSettings.ImageMetadataSettings imageMetadataSettings = new MetadataSettings.ImageMetadataSettings();
        imageMetadataSettings.setDewarpedImageEnabled(true);
        imageMetadataSettings.setSuccessfulScanFrameEnabled(true);
        metadataSettings.setImageMetadataSettings(imageMetadataSettings);
        recognizerView.setMetadataListener(this, metadataSettings);

        // view will keep screen on
        recognizerView.setKeepScreenOn(true);

        recognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);

        recognizerView.create();

        return true;
    }

    /**
     * Timer expired if no document is detected within certain amount of time
     */
    Runnable scanTimeoutTask = new Runnable() {
        public void run() {

            // On the first timeout in document-recognition mode, when fallback is enabled, the
            // recognizers are switched to edge detection and a second timer starts; otherwise the
            // scan fails.
            if (options.isFallbackToEdgeDetection() && documentRecognitionMode && recognizerView != null) {

                if (customListener != null) customListener.fallingBackToEdgeDetection();

                RecognitionSettings recognitionSettings = new RecognitionSettings();
                RecognizerSettings[] recSettArray = DMDSDocTypeParser.getInstance().getDetectionRecognizerSettings();
                recognitionSettings.setRecognizerSettingsArray(recSettArray);
                recognizerView.reconfigureRecognizers(recognitionSettings);

                // EdgeDetection is added to a copy of the document type list set on the options,
                // so later checks such as hasNoEdgeDetection and parserResult see the switched
                // mode. The original list is put back on release.
                if (hasNoEdgeDetection(options.getDocumentTypes())) {
                    originalDocumentTypes = options.getDocumentTypes();
                    List<DocTypeEnum> fallbackTypes = new ArrayList<>(originalDocumentTypes);
                    fallbackTypes.add(DocTypeEnum.EdgeDetection);
                    options.setDocumentTypes(fallbackTypes);
                }
                startFallbackTimeout();
            } else {
                handleScanTimeout();
            }
        }
    };

    /**
     * Timer expired if no document is detected within certain amount of time after fall back to edge detection
     */
    Runnable fallbackTask = new Runnable() {
        public void run() {
            handleScanTimeout();
        }
    };

    /**
     * Handle timeout for finding a document
     */
    private void handleScanTimeout() {

        scanTimedOut = true;
        pauseRecognizer();

        // The error is picked from what arrived before the timeout: any successful-scan frame
        // means the face was missing, only dewarped frames mean the document was not recognised,
        // and no frames at all means no document was found.
        DMDSError.DMDSErrorCode errorCode = DMDSError.DMDSErrorCode.DMDSErrorCodeDocumentNotFound; //Empty scene, no detection at all
        if (successfulFrameCount != 0) {
            errorCode = DMDSError.DMDSErrorCode.DMDSErrorCodeFaceNotFound; //Facial image is not captured
        } else if (dewarpedFrameCount != 0) {
            errorCode = DMDSError.DMDSErrorCode.DMDSErrorCodeDocumentNotRecognized; //Document is not recognized
        }

        DMDSError err = DMDSError.errorForCode(getContext(), errorCode);
        overlayView.showErrorMessage(err.description, true);
        //Notify listener about failed scan.
        notifyScanFailed(err);
    }

    /**
     * Setup overlay view for scanning
     */
    private void setupOverlay() {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate((overlayType == DMDSOverlayType.DEFAULT) ? R.layout.scan_view_layout : R.layout.custom_scan_view_layout,
                this, true);

        resultReceived = false; //make sure this is cleared
        // A set that contains EdgeDetection starts in edge mode, so the fallback timeout does not
        // apply to it.
        documentRecognitionMode = hasNoEdgeDetection(options.getDocumentTypes());

        recognizerView = findViewById(R.id.recognizerView);

        // The overlay, timers and resultParser are set up only if the recognizer is configured;
        // after a licence failure they stay null.
        if (configureRecognizer()) {

            overlayView = ViewManagerFactory.create(overlayType, this, recognizerView);
            if(overlayView == null) {
                throw new NullPointerException("Please set correct overlay view");
            }
            overlayView.initialize();
            overlayView.setUiOptions(options.getUiOptions());
            // The frame ratio 0.1015 is passed as a fixed value to the overlay.
            overlayView.setFrameRatio((float) 0.1015);

            setNotificationMessage(getContext().getString(R.string.dmds_start));

            overlayView.setScanProgress(ScanProgress.IN_PROGRESS);

            overlayView.start();

            //start scan timer
            startScanTimeout();

            resultParser = new DMDSResultParser(this);
        }
    }

    /**
     * Cancel timer for finding a document
     */
    private void cancelScanTimeout() {

        scanTimeoutHandler.removeCallbacks(scanTimeoutTask);
    }

    /**
     * Cancel timer started after fallback
     */
    private void cancelFallbackTimeout() {

        fallbackHandler.removeCallbacks(fallbackTask);
    }

    /**
     * Start timer for finding document
     */
    private void startScanTimeout() {

        // Durations in the options are in seconds; for example 10 becomes 10000 ms.
        scanTimeoutHandler.postDelayed(scanTimeoutTask, options.getScanningDuration()*1000);
    }

    /**
     * Start timer after fallback
     */
    private void startFallbackTimeout() {

        fallbackHandler.postDelayed(fallbackTask, options.getFallbackToEdgeDetectionDuration()*1000);
    }

    /**
     * Reset all result variables
     */
    private void resetScanState() {

        dewarpedImage = null;
        successfulScanImage = null;
        processedBitmap = null;
        dewarpedFrameCount = 0;
        successfulFrameCount = 0;
        frameQuality = 0;
        resultReceived = false;
        overlayView.setDetectionVisibility(View.INVISIBLE);
    }

    /**
     * Receives detection images after scanning
     */
    private void setDetectionImages(Metadata metadata) {

        Image image = ((ImageMetadata) metadata).getImage();

        if(image == null) {
            return;
        }

        if (image.getImageType() == ImageType.SUCCESSFUL_SCAN) {
            if (successfulScanImage != null) {
                // The previous native image is disposed before it is replaced by a clone, so only
                // the latest frame of each type is kept in memory.
                successfulScanImage.dispose();
            }
            successfulScanImage = image.clone();
            successfulFrameCount++;
        } else if (image.getImageType() == ImageType.DEWARPED) {
            // Dewarped images named "MRZ" are skipped, so only whole-document crops count toward
            // dewarpedFrameCount and become dewarpedImage.
            if (!image.getImageName().contentEquals("MRZ")) {
                dewarpedFrameCount++;
                if (dewarpedImage != null) dewarpedImage.dispose();
                dewarpedImage = image.clone();
                // Frame quality is fixed at -1 here, so every dewarped frame reports the same
                // value.
                frameQuality = -1;
                Log.d(LOG_TAG, String.format("Frame quality: %f", frameQuality));
            }
        }
    }

    /**
     * Sets document region for Default Overlay view
     * @param detectionResult document points
     */
    private void setDetectionRegion(DetectorResult detectionResult) {
        QuadDetectorResult quadResult = (QuadDetectorResult) detectionResult;

        // The count is capped at MAX_DETECTIONS (2); each overflow clears the drawn overlay, so at
        // the third detection the old shapes are wiped and the count stays at 2.
        detectionCount++;
        if(detectionCount > MAX_DETECTIONS) {
            detectionCount = MAX_DETECTIONS;
            overlayView.clearDetection();
        }
        int orientation = getActivityOrientation();

        detectedQuadrangle = DMDSPointParser.getInstance().quadrilateralToDmdsQuadrangle(quadResult);
        //transform points from detecting orientation to current orientation
        DMDSQuadrangle quadPoints = DMDSPointParser.getInstance().transformDetectedResult(quadResult, recognizerView.getCurrentOrientation(), orientation,
                                                                overlayView.getViewWidth(), overlayView.getViewHeight());

        if(overlayType == DMDSOverlayType.DEFAULT)  overlayView.drawDetection(quadPoints, false);
        else {
            DMDSDocumentDetectionMetadata metadata = new DMDSDocumentDetectionMetadata(quadPoints);
            customListener.documentDetected(metadata);
        }

        Log.d(LOG_TAG, "DetectorResult -----------------------");
    }

    /**
     * Sets document region for Default Overlay view and MRZ region if it is detected
     * @param recognitionResult document points
     */
    private void setMrtDetectionRegion(DetectorResult recognitionResult) {

        MultiDetectorResult multiResult = (MultiDetectorResult)recognitionResult;

        for (DetectorResult detResult: multiResult.getDetectionResults()) {
            if (detResult instanceof MRTDDetectorResult) {
                MRTDDetectorResult mrResult = (MRTDDetectorResult) detResult;

                int orientation = getActivityOrientation();

                detectedQuadrangle = DMDSPointParser.getInstance().quadrilateralToDmdsQuadrangle(mrResult);
                DMDSQuadrangle quadPoints = DMDSPointParser.getInstance().transformDetectedResult(mrResult, recognizerView.getCurrentOrientation(), orientation,
                                                                                                    overlayView.getViewWidth(), overlayView.getViewHeight());

                MRTDDetectorResult.MRTDDetectionCode docType = mrResult.getMRTDDetectionCode();

                // TD1 to TD3 codes are drawn as plain document outlines, while the MRZ_ codes are
                // drawn with the MRZ flag or sent to mrzDetected.
                if (docType == MRTDDetectorResult.MRTDDetectionCode.MRTD_TD1 ||
                        docType == MRTDDetectorResult.MRTDDetectionCode.MRTD_TD2 ||
                        docType == MRTDDetectorResult.MRTDDetectionCode.MRTD_TD3) { //doc without MRZ
                    if(overlayType == DMDSOverlayType.DEFAULT) overlayView.drawDetection(quadPoints, false);
                    else {
                        DMDSDocumentDetectionMetadata metadata = new DMDSDocumentDetectionMetadata(quadPoints);
                        customListener.documentDetected(metadata);
                    }
                    Log.d(LOG_TAG, "MRTD with out MRZ zone.-------");
                }
                else if (docType == MRTDDetectorResult.MRTDDetectionCode.MRZ_TD1 ||
                            docType == MRTDDetectorResult.MRTDDetectionCode.MRZ_TD2 ||
                            docType == MRTDDetectorResult.MRTDDetectionCode.MRZ_TD3) { //doc with MRZ zone
                    Log.d(LOG_TAG, "MRTD with MRZ zone.-------");
                    if(overlayType == DMDSOverlayType.DEFAULT) {
                        // An MRZ hit resets the detection count, so the next plain quad detection
                        // starts the clearing cycle from zero.
                        detectionCount = 0;
                        overlayView.drawDetection(quadPoints, true);
                    }
                    else {
                        DMDSMrzDetectionMetadata metadata = new DMDSMrzDetectionMetadata(quadPoints);
                        customListener.mrzDetected(metadata);
                    }
                }

            } else  if (detResult instanceof QuadDetectorResult) {
                setDetectionRegion(detResult);
            }
        }
    }

    /**
     * Sends notification message to the overlay view or the custom scan listener
     * @param message the string representing the message to be presented to the user
     */
    private void setNotificationMessage(String message) {

        if (overlayType == DMDSOverlayType.DEFAULT) overlayView.showMessage(message);
        else if (customListener != null) customListener.notificationMessage(message);
    }

    /**
     * Pause card scanning.
     */
    public void pauseRecognizer() {

        if (recognizerView != null && !recognizerView.isScanningPaused()) recognizerView.pauseScanning();
    }

    /**
     * Handles activity result.
     * Used for resuming scanning if preview activity is opened or if system dialog is opened returns Extras with CANCEL_SCANNING to check if activity needs to be canceled
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results for the preview activity started from parserResult with code 1000 are
        // handled; all other request codes are ignored.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                overlayView.finishScan();
                DMDSQuadrangle pointF = (DMDSQuadrangle)data.getExtras().getParcelable("DMDS_PROCESSED_IMAGE_LOC");
                String result = data.getExtras().getString("DMDS_PROCESSED_IMAGE");
                processedBitmap = DMDSUtilities.convertBase64ToBitmap(result); //get bitmap from result
                // Padding is applied after decoding, so the processed image shown and delivered is
                // the padded bitmap, not the raw one returned by the preview.
                processedBitmap = DMDSUtilities.padImageForServerProcessing(processedBitmap); //add padding to image
                showDoneWithImage(processedBitmap); //show done state
                scanResult.getDocument().setProcessedDocumentCoordinates(pointF);
                scanResult.getDocument().setProcessedImage(processedBitmap);

                if (overlayType == DMDSOverlayType.DEFAULT) {
                    if (defaultListener != null) defaultListener.documentScanned(scanResult);
                } else if (customListener != null) customListener.documentScanned(scanResult);

            } else if (resultCode == Activity.RESULT_CANCELED) {

                // On cancel the preview says whether the user dropped the whole scan; if so the
                // host activity is finished, and if not scanning restarts under the fallback timer
                // instead of the full scan timer.
                Boolean cancelScanning = data.getExtras().getBoolean("DMDS_CANCEL_SCANNING");
                if(cancelScanning) {
                    Activity activity = DMDSUtilities.getActivity(getContext());
                    if(activity != null) {
                        activity.finish();
                    }
                } else {
                    overlayView.restart();
                    resumeRecognizer(true);
                    resetScanState();
                    startFallbackTimeout();
                    setNotificationMessage(DMDSScanView.this.getContext().getString(R.string.dmds_start));
                }
            }
        }
    }


    /**
     * Adds the child view to scan view so it could be animated along partially visible camera surface view
     * @param view the child view to add
     * @param add flag forwarded to the recognizer view together with the child view
     */
    public void addChildView(View view, boolean add) {
        if (recognizerView != null) recognizerView.addChildView(view, add);
    }

    /**
     * Start scanning using Public listener and custom in built Custom Scan View.
     * @param options scan view options object
     * @param listener public listener for callback handling
     */
    public void startCustomScan(DMDSOptions options, DMDSCustomScanListener listener) {

        if (options == null|| listener == null) {
            throw new IllegalArgumentException("DMDSOptions or Custom Listener are null!");
        }

        // This first result is thrown away; a failure is still reported through the listeners that
        // were set before, so a new custom listener does not hear about it on this call.
        validateOptions(options);

        overlayType = DMDSOverlayType.CUSTOM;
        this.options = options;
        customListener = listener;

        // Validation runs again after the fields are set, so a failure now reaches the new custom
        // listener, and the overlay is built only on success.
        if(validateOptions(options)) {
            setupOverlay();
        }
    }

    /**
     * Start scanning using Public listener and custom built in Default Scan View.
     * @param options scan view options object
     * @param listener public listener for callback handling
     */
    public void startDefaultScan(DMDSOptions options, DMDSDefaultScanListener listener) {
        if (options == null|| listener == null) {
            throw new IllegalArgumentException("DMDSOptions or DMDSDefaultScanListener are null!");
        }

        overlayType = DMDSOverlayType.DEFAULT;
        this.options = options;
        defaultListener = listener;

        if(validateOptions(options)) {
            setupOverlay();
        }
    }

    /**
     * Sets the scanning region.
     * @param rect the scannable region rectangle, null to reset the scannable region to full view
     * @param animated true if the change of scanning region should be animated, otherwise false
     */
    public void setScanningRegion(DMDSRect rect, boolean animated) {

        // Before the recognizer view exists, the region is stored and applied later in
        // configureRecognizer, and only for the custom overlay. A null rect is ignored in both
        // cases.
        if(recognizerView != null && rect != null) {
            recognizerView.setScanningRegion(new Rectangle(rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight()), animated);
        } else if(rect != null) {
            scanningRegion = new Rectangle(rect.getLeft(), rect.getTop(), rect.getWidth(), rect.getHeight());
            scanningRegionAnimated = animated;
        }
    }

    /**
     * Resume card scanning.
     * @param animateResume should transition from paused state to resume state be animated
     */
    public void resumeRecognizer(boolean animateResume) {

        if (recognizerView != null && recognizerView.isScanningPaused()) recognizerView.resumeScanning(animateResume);

    }
    /**
     * Set the torch (continuous light on the back of the camera) to be on or off. Note that not every
     * camera supports this feature.
     * @param on true if torch should be turned on, false otherwise
     * @param listener is listener for torch state change
     */
    public void setTorchState(boolean on, final DMDSFlashStateChangeListener listener) {

        if (recognizerView != null) {
            flashListener = listener;
            recognizerView.setTorchState(on, new SuccessCallback() {
                @Override
                public void onOperationDone(boolean success) {

                    if (listener != null) listener.onOperationDone(success);
                }
            });
        }
    }

    /**
     * Sets document types that DMDS library should search for.
     * @param documentTypes Array of documents that library should scan for.
     * @return Returns if there are no errors for documentTypes array passed or if object is correct and can be used, otherwise returns false.
     */
    public boolean setDocumentTypes(List<DocTypeEnum> documentTypes) {
        if (documentTypes == null)
            return false;

        // The same rule as validateOptions: EdgeDetection is refused when it is mixed with other
        // types.
        if (documentTypes.size() > 1) {
            for (DocTypeEnum documentType : documentTypes) {
                if(documentType == DocTypeEnum.EdgeDetection) {
                    return false;
                }
            }
        }
        RecognizerSettings[] recSettArray = DMDSDocTypeParser.getInstance().getRecognizerSettings(documentTypes);
        if (recSettArray.length == 0)
            return false;
        RecognitionSettings recognitionSettings = new RecognitionSettings();
        recognitionSettings.setRecognizerSettingsArray(recSettArray);
        // The new types take effect only while the recognizer is active; otherwise true is
        // returned but the options are left unchanged.
        if (recognizerView != null && recognizerView.isActivated() && this.options != null) {
            recognizerView.reconfigureRecognizers(recognitionSettings);
            this.options.setDocumentTypes(documentTypes);
            originalDocumentTypes = null;
            this.documentRecognitionMode = hasNoEdgeDetection(options.getDocumentTypes());
        }
        return true;
    }


    /**
     * Restarts scanning
     * @hide
     */
    public void restartScan() {
        scanTimedOut = false;
        resumeRecognizer(true);//resume scanning again
        resetScanState();//reset all scanned values
        cancelFallbackTimeout();
        cancelScanTimeout();
        //start timer for find document
        startScanTimeout();
    }


    /**
     * Focuses camera
     */
    public void focusCamera() {
        if(recognizerView != null)
            recognizerView.focusCamera();
    }

    /**
     *  Resume the camera.
     *  Camera will be reopened and frame acquisition and processing will be resumed.
     */
    public void resumeScan() {
        if (recognizerView != null) {
            try {
                recognizerView.resume();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        scanTimedOut = false;
    }


    /**
     * Starts the frame acquisition and processing thread.
     * When camera is started, a stream of camera images will be fed into RecognizerView. Every frame will be processed
     * on the background thread.
     * In order to enable scanning, you should call {@link RecognizerView#resume()} method afterwards.
     * In order to destroy RecognizerView properly, you need to call {@link RecognizerView#destroy()} method.
     * @see {@link RecognizerView#pause()}, {@link RecognizerView#resume()}, {@link RecognizerView#destroy()}
     */
    public void startScan() {
        if (recognizerView != null) {
            try {
                recognizerView.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pause the camera.
     * Frame acquisition and processing will be paused. Camera will be kept open afterwards and scanning
     * can be resumed fast.
     * Also cancels the scan timers and waits for a running result thread to finish.
     */
    public void pauseScan() {
        if (recognizerView != null) {
            try {
                recognizerView.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        cancelScanTimeout();
        cancelFallbackTimeout();
        // Waits for a running parse thread so it does not outlive the pause; if interrupted, the
        // thread reference is kept.
        if(scanThread!= null && scanThread.isAlive()) {
            try {
                scanThread.join();
                scanThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *  Stops scanning.
     *  Camera will be closed afterwards. To reopen camera, call resume method;
     */
    public void stopScan() {
        if(recognizerView!= null) {
            try {
                recognizerView.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *  Destroy the RecognizerView.
     *  If resources are not properly destroyed, they will be leaked.
     */
    public void release() {

        if (recognizerView != null) {
            try {
                recognizerView.destroy();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            recognizerView = null;
        }
        if (dewarpedImage != null) {
            dewarpedImage.dispose();
            dewarpedImage = null;
        }
        if (successfulScanImage != null) {
            successfulScanImage.dispose();
            successfulScanImage = null;
        }
        if (overlayView != null) {
            overlayView.setResultImage((Bitmap)null);
            overlayView.release();
            overlayView = null;
        }

        if (resultParser != null) {
            resultParser.destroy();
            resultParser = null;
        }

        // Images are cleared only when no result was delivered; a delivered result keeps its
        // bitmaps for the listener.
        if (scanResult != null && !resultReceived) {
            if (scanResult.getDocument() != null) {
                scanResult.getDocument().setProcessedImage(null);
                scanResult.getDocument().setUnprocessedImage(null);
            }
            if (scanResult.getFace() != null) {
                scanResult.getFace().setFaceImage(null);
            }
        }

        if (originalDocumentTypes != null && options != null) {
            options.setDocumentTypes(originalDocumentTypes);
            originalDocumentTypes = null;
        }

        processedBitmap = null;
        defaultListener = null;
        scanResult = null;
        uiHandler = null;
    }

    @Override
    public void onActivityFlip() {
        if (customListener != null) {
            DMDSOrientation orientation = DMDSOrientation.fromOrientation(recognizerView.getCurrentOrientation());
            customListener.orientationChange(orientation);
        }
    }

    /* Mark: CameraEventsListener */

    @Override
    public void onAutofocusFailed() {}

    @Override
    public void onAutofocusStarted(Rect[] rects) {}

    @Override
    public void onAutofocusStopped(Rect[] rects) {}

    /**
     * Notifies the listeners that camera access is denied.
     * While the permission is denied, it is requested again the first time or when a rationale should be shown;
     * otherwise a dialog guides the user to the settings page to enable camera permission.
     */
    @Override
    public void onCameraPermissionDenied() {

        Log.d(LOG_TAG, "CAMERA permission denied!");
        // Runtime camera permission exists only on Marshmallow and newer devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (defaultListener != null)
            defaultListener.documentScannedFailed(DMDSError.errorForCode(getContext(), DMDSError.DMDSErrorCode.DMDSErrorCodeCameraAccessUnauthorized), null);
        if (customListener != null)
            customListener.documentScanFailed(DMDSError.errorForCode(getContext(), DMDSError.DMDSErrorCode.DMDSErrorCodeCameraAccessUnauthorized));

        // check if permission is still denied
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

            String[] permissions = new String[]{Manifest.permission.CAMERA};
            Activity activity = DMDSUtilities.getActivity(getContext());
            if (activity != null) {

                SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                boolean firstAskForPermission = preferences.getBoolean(CAMERA_PERMISSION_PREF_KEY, true);
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);

                // This is true when a rationale should be shown or this is the first request.
                // Later denials, once the system no longer shows its prompt, lead to the settings
                // dialog instead.
                if ((!shouldShowRequestPermissionRationale && firstAskForPermission) || shouldShowRequestPermissionRationale) {

                    // The flag is stored before the request, so a later denial without a rationale
                    // goes to the settings dialog.
                    preferences.edit().putBoolean(CAMERA_PERMISSION_PREF_KEY, false).apply();
                    ActivityCompat.requestPermissions(activity, permissions, 2);

                } else {

                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.dmds_permission_dlg_title)
                            .setMessage(R.string.dmds_permission_dlg_msg)
                            .setPositiveButton(R.string.dmds_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.dmds_no, null)
                            .create();

                    alertDialog.show();
                }
            }

        }
    }

    @Override
    public void onCameraPreviewStarted() {

        if(recognizerView!= null && overlayView != null && recognizerView.isCameraTorchSupported()) {
            overlayView.setTorchVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCameraPreviewStopped() {}

    @Override
    public void onError(Throwable throwable) {

        if (overlayView != null) {
            overlayView.showErrorMessage(throwable.getLocalizedMessage(), false);
        }
        if (defaultListener != null)
            defaultListener.documentScannedFailed(new DMDSError(throwable.getLocalizedMessage(), DMDSError.DMDSErrorCode.DMDSErrorCodeScanningLibraryError), null);
        if (customListener != null)
            customListener.documentScanFailed(new DMDSError(throwable.getLocalizedMessage(), DMDSError.DMDSErrorCode.DMDSErrorCodeScanningLibraryError));
    }

    @Override
    public void onMetadataAvailable(Metadata metadata) {

        // Metadata that arrives while scanning is paused is dropped, so the overlay is not redrawn
        // during result processing or after a timeout.
        if (recognizerView.isScanningPaused()) {
            return;
        }

        if (metadata instanceof DetectionMetadata) {
            DetectionMetadata detectionMetadata = (DetectionMetadata)metadata;

            DetectorResult detectionResult = detectionMetadata.getDetectionResult();

            if(detectionResult == null) {
                overlayView.clearDetection();
                overlayView.setDetectionVisibility(View.INVISIBLE);
                Log.d(LOG_TAG, "No result -----------------------");
            } else {

                if(detectionResult.getDetectionStatus() == DetectionStatus.SUCCESS) {
                    if(detectionResult instanceof QuadDetectorResult ) {
                        setDetectionRegion(detectionResult);
                    } else if (detectionResult instanceof MultiDetectorResult) {
                        setMrtDetectionRegion(detectionResult);
                    }
                }
            }
        } else if (metadata instanceof ImageMetadata) {
            setDetectionImages(metadata);
        }
    }

    @Override
    public void onOrientationChange(DMDSOrientation dmdsOrientation) {

        switch (dmdsOrientation) {
            case DMDS_ORIENTATION_PORTRAIT:
                currentOrientation = Orientation.ORIENTATION_PORTRAIT;
                break;
            case DMDS_ORIENTATION_PORTRAIT_UPSIDE:
                currentOrientation = Orientation.ORIENTATION_PORTRAIT_UPSIDE;
                break;
            case DMDS_ORIENTATION_LANDSCAPE_LEFT:
                currentOrientation = Orientation.ORIENTATION_LANDSCAPE_LEFT;
                break;
            case DMDS_ORIENTATION_LANDSCAPE_RIGHT:
                currentOrientation = Orientation.ORIENTATION_LANDSCAPE_RIGHT;
                break;
        }

        // The orientation manager is switched off after the first report, so currentOrientation
        // holds only the first reading it gives.
        orientationManager.disable();
    }

    @Override
    public void onScanningDone(final RecognitionResults results) {

        // resultReceived stops a second result from being handled after one has already been
        // accepted; it is set in parserResult and cleared again in resetScanState and
        // setupOverlay.
        if (results != null && !resultReceived) {

            BaseRecognitionResult[] recognitionResults = results.getRecognitionResults();
            if (recognitionResults == null) {
                return;
            }

            for (final BaseRecognitionResult recognitionResult : recognitionResults) {

                // A result is handed on only once both a dewarped frame and a successful-scan
                // frame have arrived; otherwise the loop keeps looking and the call ends with no
                // effect.
                if(dewarpedImage != null && successfulScanImage != null) {

                    overlayView.setDetectionVisibility(View.INVISIBLE);
                    pauseRecognizer();
                    // Result parsing runs off the UI thread, so the recognizer is paused first to
                    // stop further frames reaching onScanningDone; pauseScan joins this thread
                    // before the view is torn down, and parserResult is expected as the callback.
                    scanThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FaceAnalyzer faceAnalyzer = new FaceAnalyzer(getContext());
                            resultParser.getScanningResult(recognitionResult, dewarpedImage, successfulScanImage, frameQuality, detectedQuadrangle, options, faceAnalyzer);
                            faceAnalyzer.release();
                        }
                    });
                    scanThread.start();
                    return;
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {

        // Resize handling waits until the orientation manager has reported an orientation at least
        // once.
        if(recognizerView != null && this.currentOrientation != Orientation.ORIENTATION_UNKNOWN) {
            if(customListener != null) {
                DMDSOrientation orientation = DMDSOrientation.fromOrientation(recognizerView.getCurrentOrientation());
                customListener.orientationChange(orientation);
            }

            // Scanning is paused around the overlay resize so frames are not processed against old
            // geometry, but only while no result is held and scanning is not already paused.
            boolean wasPaused = recognizerView.isScanningPaused();
            if(!resultReceived && !wasPaused) recognizerView.pauseScanning();

            overlayView.resize(w, h, options.isLockScanningAspect(), this.currentOrientation);

            if(resultReceived && !options.isLockScanningAspect()) {
                this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(processedBitmap != null) {
                            overlayView.setResultImage(processedBitmap);
                        }
                    }
                });
            }

            if(!resultReceived && !wasPaused) recognizerView.resumeScanning(true);
        }

    }

    @Override
    public void parserResult(DMDSResult result) {

        scanResult = result;

        // A null result means parsing did not yield a document, so scanning resumes unless the
        // timeout has already fired and ended the scan.
        if (scanResult != null) {

            cancelScanTimeout();
            cancelFallbackTimeout();
            resultReceived = true;


            if(overlayType == DMDSOverlayType.DEFAULT) {

                // The preview activity is opened for manual cropping only when the matching UI
                // option is on: the edge-detection flag for edge-detection results, the
                // document-recognition flag for all others.
                if((scanResult.getDocument().getDocumentType().contentEquals(DocTypeEnum.EdgeDetection.toString()) && options.getUiOptions().isAllowManualCroppingEdgeDetection()) || //EdgeDetection
                        (!scanResult.getDocument().getDocumentType().contentEquals(DocTypeEnum.EdgeDetection.toString()) && options.getUiOptions().isAllowManualCroppingDocumentRecognition())) //Document recognition
                {
                    Intent intent = new Intent(DMDSUtilities.getActivity(getContext()), DMDSPreviewActivity.class);
                    intent.putExtra("DMDS_OPTIONS", options);
                    intent.putExtra("DMDS_UNPROCESSED_IMAGE", DMDSUtilities.convertBitmapToBase64(scanResult.getDocument().getUnprocessedImage()));
                    intent.putExtra("DMDS_PROCESSED_IMAGE_LOC", scanResult.getDocument().getProcessedDocumentCoordinates());
                    intent.putExtra("DMDS_PROCESSED_IMAGE_ORIENTATION", DMDSOrientation.fromOrientation(recognizerView.getCurrentOrientation()));
                    Activity activity = DMDSUtilities.getActivity(getContext());
                    // Request code 1000 must match the code checked in handleActivityResult, which
                    // the host activity is expected to forward here.
                    activity.startActivityForResult(intent, 1000);
                }
                else {
                    overlayView.finishScan();
                    processedBitmap = scanResult.getDocument().getProcessedImage();
                    showDoneWithImage(processedBitmap);
                    // Deliver document scan result
                    if (defaultListener != null) defaultListener.documentScanned(scanResult);
                }
            } else {
                setNotificationMessage(DMDSScanView.this.getContext().getString(R.string.dmds_done));
                // Deliver document scan result
                if (customListener != null) customListener.documentScanned(scanResult);
            }
        } else if(!scanTimedOut) {
            resumeRecognizer(true);
            overlayView.setDetectionVisibility(View.VISIBLE);
            setNotificationMessage(getContext().getString(R.string.dmds_start));
        }
    }

}
