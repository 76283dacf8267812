package com.microblink.activity;

import android.view.View;

/**
 * Torch button listener: asks for the opposite of torchOn and leaves the update to the callback.
 */
class BaseScanActivity$3 implements View.OnClickListener {
    final BaseScanActivity activity;
    
    BaseScanActivity$3(final BaseScanActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        activity.mRecognizerView.setTorchState(!activity.torchOn, new BaseScanActivity$3$1(this));
    }
}
