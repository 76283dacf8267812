/*
 * Click listener that toggles the scan activity's torch, asking its recognizer view for the
 * opposite of the current torchOn value.
 */
package com.microblink.activity;

import android.view.View;

class TorchButtonListener implements View.OnClickListener {
    final BaseScanActivity activity;
    
    TorchButtonListener(final BaseScanActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.mRecognizerView.setTorchState(!activity.torchOn, new TorchStateCallback(this));
    }
}
