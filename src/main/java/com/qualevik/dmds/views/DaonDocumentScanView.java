package com.qualevik.dmds.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.qualevik.dmds.managers.DMDSDefaultScanListener;
import com.qualevik.dmds.models.DMDSOptions;
import com.qualevik.dmds.utils.DMDSError;

/**
 * The scan view with the default overlay, driven by its host's lifecycle: create it with the
 * options, then forward start, resume, pause, stop and destroy, and the crop activity's result.
 */
public class DaonDocumentScanView extends DMDSScanView {

    /**
     * These are the standard view constructors, for code and for layout inflation.
     */
    public DaonDocumentScanView(Context context) {
        super(context);
    }

    public DaonDocumentScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaonDocumentScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Validates the options and sets the scan up; every failure reaches the listener.
     * @param options what to scan; null is reported as empty options
     * @param listener receives the outcome
     */
    public void create(DMDSOptions options, DMDSDefaultScanListener listener) {
        if (options == null) {
            listener.documentScannedFailed(DMDSError.errorForCode(getContext(), DMDSError.DMDSErrorCode.DMDSErrorCodeEmptyOptions), null);
        } else {
            startDefaultScan(options, listener);
        }
    }

    /**
     * Opens the camera.
     */
    public void start() {
        startScan();
    }

    /**
     * Starts frame processing.
     */
    public void resume() {
        resumeScan();
    }

    /**
     * Stops frame processing and the scan timers.
     */
    public void pause() {
        pauseScan();
    }

    /**
     * Closes the camera.
     */
    public void stop() {
        stopScan();
    }

    /**
     * Releases the camera view and the scan's images.
     */
    public void destroy() {
        release();
    }

    /**
     * Holds recognition while the camera keeps running.
     */
    public void pauseScanning() {
        pauseRecognizer();
    }

    /**
     * Drops the last scan and scans again with a fresh timer.
     */
    public void restartScanning() {
        restartScan();
    }

    /**
     * Hands the manual crop's result to the scan; other request codes are ignored.
     */
    public void cropActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }
}
