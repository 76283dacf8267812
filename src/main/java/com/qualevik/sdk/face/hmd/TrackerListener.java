/*
 * Callback receiving one frame's tracker output, including a faces collection handle.
 */
package com.qualevik.sdk.face.hmd;

public interface TrackerListener {
    void onFinishedTrackingFrame(long daonFacesCollectionHandle, int trackerInstability, int timeMillis, float fps, int trackerStatus);
}
