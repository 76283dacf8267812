/* Stand-in for the scanning SDK's viewfinder manager (the SDK is not served): nothing is drawn or animated. */
package com.microblink.view.viewfinder.quadview;

import android.content.res.Configuration;

import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.view.recognition.RecognizerView;

/**
 * Moves the viewfinder quadrilateral between its default place and the detected document; the
 * stand-in has no quadrilateral to move.
 */
public class QuadViewManager {

    QuadViewManager() {
    }

    public void animateQuadToDefaultPosition() {
    }

    public void animateQuadToDetectionPosition(QuadDetectorResult result) {
    }

    public void configurationChanged(RecognizerView recognizerView, Configuration newConfig) {
    }

    public boolean isAnimationInProgress() {
        return false;
    }
}
