/*
 * Adapts the base view manager to a view supplied by the caller. It returns that view and turns
 * every UI, message and lifecycle callback shown here into a no-op, so this manager draws nothing
 * itself. Only size tracking does work: it stores the dimensions so that the longer side is always
 * the height.
 */
package com.qualevik.dmds.managers;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.qualevik.dmds.models.DMDSDefaultUiOptions;
import com.qualevik.dmds.models.DMDSQuadrangle;
import com.qualevik.dmds.models.ScanProgress;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.view.recognition.RecognizerView;

public class CustomViewManager extends BaseViewManager {

    public CustomViewManager(View view, RecognizerView recognizerView) {
        super(view, recognizerView);
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void setAlpha(float alpha) {
        // no-op
    }

    @Override
    public void setMessageId(int messageId) {
        //no-op
    }

    @Override
    public void setOrientation(int to) {
        // no-op
    }

    @Override
    public void updateSize(int width, int height, boolean isOrientationChange, Orientation orientation) {
        // Logs at error level, using the orientation from the base class's orientation manager;
        // the orientation arguments are not consulted.
        Log.e("DMDSCustomViewManager", String.format("Orientating: %s, width %d, height %d",
                orientationManager.getCurrentOrientation().toString(), width, height));

		// Override default behavior to extract portrait rect
		// from the (landscape) screen dimensions
		this.width = width;
		this.height = height;
		// Swaps landscape sizes into portrait, so 1920x1080 is stored as width 1080 and height
		// 1920; square or portrait sizes are kept as given.
		if (width > height) {
			this.height = width;
			this.width = height;
		}
	}

    @Override
    public void setPreviewImage(Bitmap previewImage) {
        // no-op
    }

    @Override
    public void applyUiOptions(DMDSDefaultUiOptions uiOptions) {
        // no-op
    }

    @Override
    public void showQuadrangle(DMDSQuadrangle quadrangle, boolean validQuadrangle) {
        // no-op
    }

    @Override
    public void updateProgress(ScanProgress progress) {
        // no-op
    }

    @Override
    public void showMessage(String message) {
        // no-op
    }

    @Override
    public void showAnimatedMessage(String message, boolean goodNews) {
        // no-op
    }

    @Override
    public void onStart() {
        // no-op
    }

    @Override
    public void onResume() {
        // no-op
    }

    @Override
    public void onPause() {
        // no-op
    }

    @Override
    public void onDestroy() {
        // no-op
    }
}
