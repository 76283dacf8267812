/*
 * Hosts a document scan view, passes this activity's lifecycle events on to it, and records the
 * latest scan outcome through listener callbacks. On create, the options parcel from the launching
 * intent goes to the view along with this activity as its listener. On back press, the recorded
 * outcome is packed into a result intent. Image bitmaps are stored under fixed names, and only
 * those names travel in that intent.
 */
package com.qualevik.dmds.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.qualevik.dmds.R;
import com.qualevik.dmds.managers.DMDSDefaultScanListener;
import com.qualevik.dmds.models.DMDSOptions;
import com.qualevik.dmds.models.DMDSResult;
import com.qualevik.dmds.utils.DMDSError;
import com.qualevik.dmds.utils.DMDSUtilities;
import com.qualevik.dmds.views.DaonDocumentScanView;

public class DMDSScanActivity extends AppCompatActivity implements DMDSDefaultScanListener {

    DaonDocumentScanView scanView;

    private static String logTag = DMDSScanActivity.class.getSimpleName();
    /**
     * Each callback overwrites both fields, so only the most recent outcome counts; a later
     * success clears an earlier error.
     */
    private DMDSResult scanResult = null;
    private DMDSError scanError  = null;

    @Override
    public void documentScanned(DMDSResult result) {
        Log.d(logTag, result.toString());
        scanResult = result;
        scanError = null;
    }

    @Override
    public void documentScannedFailed(DMDSError error, DMDSResult result) {
        Log.d(logTag, error.description);
        scanResult = result;
        scanError = error;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the scan view unfiltered, with its request and result
        // codes.
        scanView.cropActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Before any callback has run, back acts normally and no result is set for the caller.
        if (scanResult == null && scanError == null) {
            super.onBackPressed();
        } else {
            Intent i = new Intent();
            int returnCode;
            // Success needs a result and no error. A failure callback that carries a partial
            // result lands in the error branch, and that result is not returned.
            if (scanResult != null && scanError == null) {

                // return result
                returnCode = RESULT_OK;
                i.putExtra("DMDS_RESULTS", scanResult);

                // These fixed names are reused on each success, so a later save under the same
                // name takes that name's place.
                DMDSUtilities.storeBitmapPrivate(this, scanResult.getDocument().getProcessedImage(), "DMDS_PROCESS_FILE");
                DMDSUtilities.storeBitmapPrivate(this, scanResult.getDocument().getUnprocessedImage(), "DMDS_UNPROCESS_FILE");

                i.putExtra("DMDS_PROCESSED_IMAGE", "DMDS_PROCESS_FILE");
                i.putExtra("DMDS_UNPROCESSED_IMAGE", "DMDS_UNPROCESS_FILE");

                if (scanResult.getFace() != null) {
                    DMDSUtilities.storeBitmapPrivate(this, scanResult.getFace().getFaceImage(), "DMDS_FACE_FILE");
                    i.putExtra("DMDS_FACE_IMAGE", "DMDS_FACE_FILE");
                } else {
                    // The face key is set even when the result has no face.
                    i.putExtra("DMDS_FACE_IMAGE", "");
                }

            } else {

                // return error
                returnCode = RESULT_CANCELED;
                i.putExtra("DMDS_ERROR", scanError);

            }
            setResult(returnCode, i);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmdsscan);

        Intent intent = getIntent();
        // The view's callbacks reach this activity only because it is passed as the listener in
        // create.
        DMDSOptions options = intent.getParcelableExtra("DMDS_OPTIONS");

        scanView = (DaonDocumentScanView)findViewById(R.id.baseScanView);
        scanView.create(options, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle forward skips the view when it is null.
        if (scanView != null) {
            scanView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanView != null) {
            scanView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanView != null) {
            scanView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (scanView != null) {
            scanView.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (scanView != null) {
            scanView.stop();
        }
    }

}
