package com.microblink.activity;

import com.microblink.library.R;
import com.microblink.util.Log;

/**
 * Runs the torch result: flips torchOn and updates the button label and icon only on success.
 */
class BaseScanActivity$3$1$1 implements Runnable {
    final BaseScanActivity$3$1 torchListener;
    final boolean success;
    
    BaseScanActivity$3$1$1(final BaseScanActivity$3$1 torchListener, final boolean success) {
        this.torchListener = torchListener;
        this.success = success;
    }
    
    @Override
    public void run() {
        // Logs the state being requested, which is the opposite of the current torchOn.
        Log.d(torchListener.this$1.activity, "Setting torch to {}. Success: {}", new Object[] { !torchListener.this$1.activity.torchOn, success });
        if (success) {
            torchListener.this$1.activity.torchOn = !torchListener.this$1.activity.torchOn;
            if (torchListener.this$1.activity.torchOn) {
                torchListener.this$1.activity.torchButton.setText(R.string.mbLightOn);
                torchListener.this$1.activity.torchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lighton, 0, 0, 0);
            }
            else {
                torchListener.this$1.activity.torchButton.setText(R.string.mbLightOff);
                torchListener.this$1.activity.torchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightoff, 0, 0, 0);
            }
        }
    }
}
