/*
 * Holds the shared key names and code values for head-motion detection. Settings keys name
 * configuration values, result keys name returned values, and integer codes give the tracker or
 * detection status and the detected motion type.
 */
package com.qualevik.sdk.face.hmd;

public class HmdDefinitions {

    // settings
    public static final String S_HMD_FILTER_TL_NODS = "hmd.settings.time.limit.nods";
    public static final String S_HMD_FILTER_TL_SHAKES = "hmd.settings.time.limit.shakes";
    public static String S_HMD_THRESHOLD = "hmd.settings.threshold";
    public static final String S_HMD_DISTANCE_CUTOFF = "hmd.settings.distance.cutoff";
    public static final String S_HMD_RETURN_IMAGE = "hmd.settings.return.image";
    public static final String S_HMD_GROUP_CALLBACKS = "hmd.settings.group.callbacks";

    // returns, callback parameters
    public static String R_ORIGINAL_IMAGE = "hmd.image";
    public static String R_LIVE_MOTION_DETECTED = "hmd.motion.detected";
    public static String R_MOTION_CONFIDENCE = "hmd.motion.score";
    public static String R_HMD_PROCESS_TIME = "hmd.time";
    public static String R_MOTION_TYPE = "hmd.motion.type";
    public static String R_STATUS_HMD = "hmd.status.hmd";
    public static String R_STATUS_TRACKER = "hmd.status.tracker";
    public static String R_TRACKER_FPS = "hmd.tracker.fps";
    
    // status results
    public final static int StatusTypeHmdCalculationFailed = 4;
    /**
     * Status codes run from FindingFace at 0 to CalculationFailed at 4, while StatusTypeNone is 5
     * rather than 0.
     */
    public final static int StatusTypeHmdCalculationSuccess = 3;
    public final static int StatusTypeReFindingFace = 2;
    public final static int StatusTypeTrackingFace = 1;
    public final static int StatusTypeFindingFace = 0;
    public final static int StatusTypeNone = 5;


    /**
     * Raw motion codes 1 to 4 from the native library map onto these values unchanged; any other
     * code becomes MotionTypeNA (0), which is also the default in HmdLibWrapper's result.
     */
    public final static int MotionTypeOther = 4;
    public final static int MotionTypeNod = 3;
    public final static int MotionTypeShake = 2;
    public final static int MotionTypeNone = 1;
    public final static int MotionTypeNA = 0;

}
