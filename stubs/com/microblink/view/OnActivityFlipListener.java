/* Stand-in for the scanning SDK's flip listener (the SDK is not served). */
package com.microblink.view;

/**
 * Told when the device turns by 180 degrees.
 */
public interface OnActivityFlipListener {
    void onActivityFlip();
}
