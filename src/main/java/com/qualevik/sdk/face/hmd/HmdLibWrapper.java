/*
 * Drives a native head-motion detector through an opaque handle. initialise must succeed before
 * processFrame or reset do anything: it checks that all eight model files exist, then creates the
 * native instance once. processFrame passes a faces collection handle to the native code and
 * unpacks the returned float array into an HmdLibResult. destroy frees the instance and zeroes the
 * handle, so a later initialise creates a fresh one.
 */
package com.qualevik.sdk.face.hmd;

import android.util.Log;

import java.io.File;

public class HmdLibWrapper {

    static {
        // Runs once when the class is first used, before any native method can be called.
        System.loadLibrary("DaonHmd-jni");
    }

    /**
     * The defaults are returned unchanged when there is no native instance or the native call
     * returns null; timeMillis of -1 marks that no time was measured.
     */
    public class HmdLibResult {
        float trackerFps = 0;
        int trackerStatus = 1;
        int motionType = HmdDefinitions.MotionTypeNA;
        int timeMillis = -1;
        float motionConfidence = 0;
    }

    /**
     * 0 means no native instance; every public method checks it.
     */
    private long nativeHandle = 0;

    /**
     * Once a handle exists, this returns true at once without checking files or arguments again. A
     * missing model file returns false before any native call, and the threshold, distance and
     * time-limit values go to createNative unchanged.
     */
    public boolean initialise(String sHaarFaceCascadeFilename, String sHaarLeftEyeCascadeFilename, String sHaarRightEyeCascadeFilename, String sHaarMouthCascadeFilename, String svmFilename, String sPredictor5p, String sfnSVMTrain, String sFnSVMPredict, float threshold, int distanceCutOff, int lowerTimeLimit, int upperTimeLimit) {
        if (nativeHandle == 0) {
            File file = new File (sHaarFaceCascadeFilename);
            if(!file.exists()) {
                Log.e("HmdWrapper_Java", "initialise HMD model file missing");
                return false;
            }
            file = new File (sHaarLeftEyeCascadeFilename);
            if(!file.exists()) {
                Log.e("HmdWrapper_Java", "initialise HMD model file missing");
                return false;
            }
            file = new File (sHaarRightEyeCascadeFilename);
            if(!file.exists()) {
                Log.e("HmdWrapper_Java", "initialise HMD model file missing");
                return false;
            }
            file = new File (sHaarMouthCascadeFilename);
            if(!file.exists()) {
                Log.e("HmdWrapper_Java", "initialise HMD model file missing");
                return false;
            }
            file = new File (svmFilename);
            if(!file.exists()) {
                Log.e("HmdWrapper_Java", "initialise HMD model file missing");
                return false;
            }
            file = new File (sPredictor5p);
            if(!file.exists()) {
                Log.e("HmdWrapper_Java", "initialise HMD model file missing");
                return false;
            }
            file = new File (sfnSVMTrain);
            if(!file.exists()) {
                Log.e("HmdWrapper_Java", "initialise HMD model file missing");
                return false;
            }
            file = new File (sFnSVMPredict);
            if(!file.exists()) {
                Log.e("HmdWrapper_Java", "initialise HMD model file missing");
                return false;
            }
            this.nativeHandle = createNative(sHaarFaceCascadeFilename, sHaarLeftEyeCascadeFilename, sHaarRightEyeCascadeFilename, sHaarMouthCascadeFilename, svmFilename, sPredictor5p, sfnSVMTrain, sFnSVMPredict, threshold, distanceCutOff, lowerTimeLimit, upperTimeLimit);
        }

        // If createNative returned 0, the result is false and a later call tries again.
        return (this.nativeHandle != 0);
    }

    /**
     * release/delete the native instance used by this wrapper
     */
    public void destroy () {
        if (this.nativeHandle != 0) {
            destroyNative(this.nativeHandle);
            // Zeroing the handle prevents a second destroyNative on the same handle and makes
            // processFrame and reset do nothing.
            this.nativeHandle = 0;
        }
    }


    public HmdLibResult processFrame(long daonFacesCollectionHandle, int trackerInstability, int returnImage) {
        HmdLibResult result = new HmdLibResult();

        if (this.nativeHandle != 0) {
            float[] res = processImageNative(nativeHandle, daonFacesCollectionHandle, trackerInstability, returnImage);
            if (res != null) {
                // Array layout: [0] motion code, [1] time in milliseconds, [2] tracker status, [3]
                // tracker fps, [4] motion confidence. The tracker status goes through the same
                // mapping as the motion code, so a raw 7 becomes 0.
                result.motionType = mapResultCode((int) res[0]);
                result.timeMillis = (int) res[1];
                result.trackerStatus = mapResultCode((int) res[2]);
                result.trackerFps = res[3];
                result.motionConfidence = res[4];
            }
        }
        return result;
    }


    public void reset() {
        if (this.nativeHandle != 0) {
            resetNative(this.nativeHandle);
        }
    }

    /**
     * Leaves codes 1 to 4 unchanged and turns every other code into MotionTypeNA; for example, -1
     * gives 0.
     */
    private int mapResultCode(int resultCode) {
        int returCode = HmdDefinitions.MotionTypeNA;
        switch (resultCode) {
            case 1:
                returCode = HmdDefinitions.MotionTypeNone;
                break;

            case 2:
                returCode = HmdDefinitions.MotionTypeShake;
                break;

            case 3:
                returCode = HmdDefinitions.MotionTypeNod;
                break;

            case 4:
                returCode = HmdDefinitions.MotionTypeOther;
                break;
        }
        return returCode;
    }


    /**
     * Implemented in the library loaded in the static block; handles are passed back exactly as
     * createNative returned them.
     */
    private native long createNative(String sHaarFaceCascadeFilename, String sHaarLeftEyeCascadeFilename, String sHaarRightEyeCascadeFilename, String sHaarMouthCascadeFilename, String svmFilename, String sPredictor5p, String sfnSVMTrain, String sFnSVMPredict, float threshold, int distanceCutOff, int lowerTimeLimit, int upperTimeLimit);

    private native void destroyNative(long nativeHandle);

    private native float[] processImageNative(long nativeHandle, long daonFacesCollectionHandle, int trackerInstability, int returnImage);

    private native void resetNative(long nativeHandle);

}
