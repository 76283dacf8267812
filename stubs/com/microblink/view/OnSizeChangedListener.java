/* Stand-in for the scanning SDK's size listener (the SDK is not served). */
package com.microblink.view;

/**
 * Told when a RecognizerView gets a new size.
 */
public interface OnSizeChangedListener {
    void onSizeChanged(int width, int height);
}
