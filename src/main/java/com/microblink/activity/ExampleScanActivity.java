package com.microblink.activity;

import android.os.Bundle;

import com.microblink.library.R;
import com.microblink.view.recognition.RecognizerView;

/**
 * Smallest scan screen on BaseScanActivity: its overlay holds only the back and torch buttons.
 * Start it with EXTRAS_RECOGNITION_SETTINGS (and EXTRAS_LICENSE_KEY); the results come back
 * under EXTRAS_RECOGNITION_RESULTS.
 */
public class ExampleScanActivity extends BaseScanActivity {

    @Override
    protected void configureOverlay(RecognizerView recognizerView, Bundle extras) {
        // The overlay layout supplies the back and torch buttons.
        inflateOverlay(recognizerView, R.layout.example_scan_overlay);
    }

    /**
     * The overlay needs no further setup once the view is ready.
     */
    @Override
    protected void onRecognizerViewReady(RecognizerView recognizerView) {
    }
}
