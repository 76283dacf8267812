package com.microblink.activity;

import com.microblink.hardware.SuccessCallback;

/**
 * Torch result callback: the camera may answer off the UI thread, so the result is handed to
 * TorchStateUpdate on the UI thread.
 */
class TorchStateCallback implements SuccessCallback {
    final TorchButtonListener buttonListener;

    TorchStateCallback(final TorchButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onOperationDone(final boolean success) {
        // The button's label and icon are views and must be changed on the UI thread.
        buttonListener.activity.runOnUiThread(new TorchStateUpdate(this, success));
    }
}
