/*
 * Plain holder for one frame's tracking output from trackFrameNative: a face handle, a timestamp,
 * frame rate, instability and status, set in parameter order by the constructor.
 */
package com.qualevik.sdk.face.hmd;

public class TrackerWrapperTrackingResults {
    public long daonFaceHandle;
    public int timestamp;
    public float trackerFps;
    public int trackerInstability;
    public int trackerStatus;

    public TrackerWrapperTrackingResults (long daonFaceHandle, int timestamp, float trackerFps, int trackerInstability, int trackerStatus) {
        this.daonFaceHandle = daonFaceHandle;
        this.timestamp = timestamp;
        this.trackerFps = trackerFps;
        this.trackerInstability = trackerInstability;
        this.trackerStatus = trackerStatus;
    }
}
