package com.microblink.activity;

import com.microblink.hardware.SuccessCallback;

/**
 * Torch result callback: the camera may answer off the UI thread, so the result is handed to
 * BaseScanActivity$3$1$1 on the UI thread.
 */
class BaseScanActivity$3$1 implements SuccessCallback {
    final BaseScanActivity$3 this$1;

    BaseScanActivity$3$1(final BaseScanActivity$3 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onOperationDone(final boolean success) {
        this$1.activity.runOnUiThread(new BaseScanActivity$3$1$1(this, success));
    }
}
