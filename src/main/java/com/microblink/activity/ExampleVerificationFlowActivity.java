package com.microblink.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.microblink.recognizers.BaseRecognitionResult;

/**
 * Smallest verification flow on BaseVerificationFlowActivity: the combined (two-sided) step
 * only, with an empty overlay. Start it with EXTRAS_COMBINED_RECOGNIZER_SETTINGS (and
 * EXTRAS_LICENSE_KEY); the result comes back under EXTRAS_COMBINED_RECOGNITION_RESULT.
 */
public class ExampleVerificationFlowActivity extends BaseVerificationFlowActivity {

    @Override
    protected View createCombinedStepCameraOverlay() {
        // An empty view, so the combined step shows nothing over the camera.
        return new View(this);
    }

    @Override
    protected AdditionalStepConfiguration createAdditionalStepConfiguration() {
        // Null configures no additional step, so the flow is the combined step only.
        return null;
    }

    @Override
    protected void readAdditionalIntentExtras(Bundle extras) {
    }

    @Override
    protected void onStartCombinedFirstSide(boolean showCameraOpenAnimation) {
    }

    @Override
    protected void onStartCombinedSecondSide(boolean showCameraOpenAnimation, @NonNull BaseRecognitionResult firstCombinedStepResult) {
    }

    @Override
    protected void onGlareStatus(boolean isGlareDetected) {
    }

    @Override
    protected void onCameraTorchSupportStatusAvailable(boolean isForcedTorch) {
    }
}
