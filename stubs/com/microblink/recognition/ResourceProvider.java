/* Stand-in for the scanning SDK's shared resource holder (the SDK is not served). */
package com.microblink.recognition;

/**
 * Holds resources shared by recognizers; the stand-in engine loads none.
 */
public enum ResourceProvider {
    INSTANCE;

    /**
     * Releases what the recognizers loaded: nothing, as the stand-in engine loads nothing.
     */
    public void release() {
    }
}
