package com.qualevik.sdk.face.module;

/**
 * Base interface for face analysis modules.
 */
public interface FaceModule extends BundleCallback {
    /**
     * @return Name of this module for display to the user.
     */
    String getModuleName();

    /**
     * Called with the frame size of analyzed frames.
     */
    void setFrameSize(int width, int height);
}
