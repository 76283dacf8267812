/* Stand-in for the scanning SDK's viewfinder factory (the SDK is not served). */
package com.microblink.view.viewfinder.quadview;

import com.microblink.view.recognition.RecognizerView;

/**
 * Creates viewfinder managers from presets.
 */
public final class QuadViewManagerFactory {

    private QuadViewManagerFactory() {
    }

    public static QuadViewManager createQuadViewFromPreset(RecognizerView recognizerView, QuadViewPreset preset) {
        return new QuadViewManager();
    }
}
