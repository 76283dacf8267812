/*
 * Runs a document scan whose only output is the face photo found on the document. onCreate
 * configures the scan view and registers this activity as its listener, and each lifecycle
 * callback passes the same step on to the view. When a scan completes, documentScanned stores the
 * result and shows the face in a result panel, or restarts scanning when no face came back. The
 * retake button hides the panel and scans again, while continue returns the face as a Base64
 * string under RESULT_FACE_IMAGE with RESULT_OK.
 */
package com.qualevik.daonlab.capturing.picture_doc.daon_doc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.qualevik.daonlab.R;
import com.qualevik.daonlab.custom.TextViewDaon;
import com.qualevik.daonlab.tools.ImageUtils;
import com.qualevik.dmds.managers.DMDSDefaultScanListener;
import com.qualevik.dmds.models.DMDSDefaultUiOptions;
import com.qualevik.dmds.models.DMDSFace;
import com.qualevik.dmds.models.DMDSOptions;
import com.qualevik.dmds.models.DMDSResult;
import com.qualevik.dmds.models.DocTypeEnum;
import com.qualevik.dmds.utils.DMDSError;
import com.qualevik.dmds.views.DaonDocumentScanView;

import java.util.ArrayList;
import java.util.List;

public class DaonDocumentActivity extends AppCompatActivity implements DMDSDefaultScanListener, View.OnClickListener {

    private static String TAG = DaonDocumentActivity.class.getSimpleName();

    /**
     * Intent extra key for the prompt text shown above the scanner; onCreate reads it from the
     * launching intent's extras.
     */
    public static final String SCANNING_ACTION = "SCANNING_ACTION";
    /**
     * Result extra key under which the continue button returns the face image encoded as Base64.
     */
    public static final String RESULT_FACE_IMAGE = "RESULT_FACE_IMAGE";

    private TextViewDaon actionTextView;
    private View retakeButtonContainer;
    private View continueButtonContainer;
    private DaonDocumentScanView daonDocumentScanView;
    private Handler uiHandler;
    /**
     * Face bitmap from the latest scan; set in documentScanned, cleared by retake, and encoded
     * when continue is tapped.
     */
    private Bitmap resultFaceImage;
    private ImageView resultFaceImageView;
    private RelativeLayout resultLayout;

    /**
     * Latest scan outcome and error from the listener callbacks; a successful scan clears the
     * stored error.
     */
    private DMDSResult dmdsResult = null;
    private DMDSError dmdsError = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blink_id_pic_doc);
        daonDocumentScanView = (DaonDocumentScanView) findViewById(R.id.document_scan_view);
        resultLayout = (RelativeLayout) findViewById(R.id.scan_result_layout);
        resultFaceImageView = findViewById(R.id.result_face_image);
        actionTextView = (TextViewDaon) findViewById(R.id.phrasePromptLabel);
        retakeButtonContainer = findViewById(R.id.bottomContainerRetake);
        continueButtonContainer = findViewById(R.id.bottomContainerCont);

        Intent intent = getIntent();
        // The launching intent must carry extras, since get is called on the bundle without a null
        // check.
        Bundle bundle = intent.getExtras();
        String action = (String) bundle.get(SCANNING_ACTION);
        actionTextView.setText(action);

        retakeButtonContainer.setOnClickListener(this);
        continueButtonContainer.setOnClickListener(this);

        resultFaceImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        DMDSOptions dmdsOptions = new DMDSOptions();
        dmdsOptions.setLicenseKey(getString(R.string.daon_license_key));

        // Scanning is limited to edge detection with no fallback, and face detection is on so that
        // the result can carry a face.
        List<DocTypeEnum> documentTypeEnums = new ArrayList<>();
        documentTypeEnums.add(DocTypeEnum.EdgeDetection);
        dmdsOptions.setDocumentTypes(documentTypeEnums);
        dmdsOptions.setLockScanningAspect(false);
        dmdsOptions.setFallbackToEdgeDetection(false);
        dmdsOptions.setFaceDetection(true);
        dmdsOptions.setFaceQualityScoreThreshold(0f);

        // Of the default UI features, only scanning feedback stays on; completion feedback, the
        // cancel and torch buttons and both manual cropping modes are off.
        DMDSDefaultUiOptions uiOptions = new DMDSDefaultUiOptions();
        uiOptions.setShowScanCompleteVisualFeedback(false);
        uiOptions.setPlayScanCompleteVisualAudioFeedback(false);
        uiOptions.setShowCancelButton(false);
        uiOptions.setShowTorchButton(false);
        uiOptions.setAllowManualCroppingEdgeDetection(false);
        uiOptions.setAllowManualCroppingDocumentRecognition(false);
        uiOptions.setShowScanningFeedback(true);

        dmdsOptions.setUiOptions(uiOptions);

        // Registers this activity as the scan listener, so documentScanned and
        // documentScannedFailed report back here.
        daonDocumentScanView.create(dmdsOptions, this);
        // Created on the main thread during onCreate, so work posted to it from the scan callbacks
        // runs on the UI thread.
        uiHandler = new Handler();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume, start, stop, pause and destroy each forward the same step to the scan view, so
        // the camera follows the activity's state.
        if (daonDocumentScanView != null) {
            daonDocumentScanView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (daonDocumentScanView != null) {
            daonDocumentScanView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (daonDocumentScanView != null) {
            daonDocumentScanView.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (daonDocumentScanView != null) {
            daonDocumentScanView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (daonDocumentScanView != null) {
            daonDocumentScanView.destroy();

        }
    }

    /**
     * Keeps the result and clears any earlier error, then moves to the UI thread to either show
     * the face or rescan.
     */
    @Override
    public void documentScanned(DMDSResult dmdsResult) {
        Log.d(TAG, dmdsResult.toString());

        this.dmdsResult = dmdsResult;
        dmdsError = null; //Clear any previous errors

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reads the stored field rather than the parameter, so it uses the latest result
                // held when the posted task runs.
                DMDSFace face = DaonDocumentActivity.this.dmdsResult.getFace();
                if (face != null) {
                    resultFaceImage = face.getFaceImage();
                }

                // With a face, the bitmap fills the result panel; without one, scanning restarts
                // and the image view is emptied.
                if (resultFaceImage != null) {

                    resultFaceImageView.setImageBitmap(resultFaceImage);
                    resultLayout.setVisibility(View.VISIBLE);
                } else {

                    restartScanning();

                    resultFaceImageView.setImageBitmap(null);
                }
            }
        });
    }

    @Override
    public void documentScannedFailed(DMDSError dmdsError, DMDSResult dmdsResult) {

        // Keeps the error and the partial result in the fields before the activity closes.
        this.dmdsResult = dmdsResult;
        this.dmdsError = dmdsError;

        //Close the scanning Activity - return to the calling Activity
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //If the manual cropping feature is enabled, need to handle the returned data from the external Crop Activity
        daonDocumentScanView.cropActivityResult(requestCode, resultCode, data);
    }

    private void pauseScanning() {
        if (daonDocumentScanView != null) {
            daonDocumentScanView.pauseScanning();
        }
    }

    private void restartScanning() {
        if (daonDocumentScanView != null) {
            daonDocumentScanView.restartScanning();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retake restarts the scanner, then drops the face bitmap and hides the result panel
            // so a new scan can fill it.
            case R.id.bottomContainerRetake:
                restartScanning();
                resultFaceImage = null;
                resultFaceImageView.setImageBitmap(null);
                resultLayout.setVisibility(View.INVISIBLE);
                break;
            // Continue encodes the current face bitmap as Base64 and finishes with RESULT_OK.
            case R.id.bottomContainerCont:
                Intent intent = new Intent();
                intent.putExtra(RESULT_FACE_IMAGE, ImageUtils.convertBitmapToBase64(resultFaceImage));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
