/*
 * Runs on the UI thread after a torch request finishes. When the request succeeded, it flips the
 * activity's torchOn flag and sets the torch button's label and icon to match the new state. When
 * it failed, it only logs, and the flag and button stay as they were.
 */
package com.microblink.activity;

import com.microblink.library.R;
import com.microblink.util.Log;

class TorchStateUpdate implements Runnable {
    final TorchStateCallback torchListener;
    final boolean success;
    
    TorchStateUpdate(final TorchStateCallback torchListener, final boolean success) {
        this.torchListener = torchListener;
        this.success = success;
    }
    
    @Override
    public void run() {
        // Logs the requested state, which is the opposite of the flag before it is flipped.
        Log.d(torchListener.buttonListener.activity, "Setting torch to {}. Success: {}", new Object[] { !torchListener.buttonListener.activity.torchOn, success });
        if (success) {
            torchListener.buttonListener.activity.torchOn = !torchListener.buttonListener.activity.torchOn;
            if (torchListener.buttonListener.activity.torchOn) {
                torchListener.buttonListener.activity.torchButton.setText(R.string.mbLightOn);
                torchListener.buttonListener.activity.torchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lighton, 0, 0, 0);
            }
            else {
                torchListener.buttonListener.activity.torchButton.setText(R.string.mbLightOff);
                torchListener.buttonListener.activity.torchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightoff, 0, 0, 0);
            }
        }
    }
}
