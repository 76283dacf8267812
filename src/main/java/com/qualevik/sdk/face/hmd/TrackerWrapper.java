/*
 * Wraps a native face tracker as one shared instance per process. Loading the class loads two
 * native libraries and runs nativeInit once; getInstance then creates the wrapper, whose
 * constructor creates the native instance. Callers initialise with a license, call start with a
 * region, and call trackFrame for each image. Face handles are freed through releaseDaonFace, and
 * the collection helpers build and serialise groups of faces. destroy frees the native instance
 * and clears the shared reference, so the next getInstance builds a new one.
 */
package com.qualevik.sdk.face.hmd;

import android.content.Context;

public class TrackerWrapper {
    static {
        // The tracker library loads before the JNI bridge library, and nativeInit then runs once
        // per class load; its int result is ignored.
        System.loadLibrary("VisageVision");

        System.loadLibrary(
                "TrackerWrapper-jni"
        );

        nativeInit();

    }

    private static TrackerWrapper instance = null;

    /**
     * Creates the wrapper on first use or after destroy; later calls return the same object.
     */
    public static TrackerWrapper getInstance() {
        if (instance == null) {
            instance = new TrackerWrapper();
        }
        return instance;
    }

    /**
     * release/delete the native instance used by this wrapper
     */
    public void destroy () {
        if (this.nativeInstance != 0) {
            destroyNativeInstance(this.nativeInstance);

            // With the handle at 0, stale references to this wrapper get false, null or no action
            // from the guarded methods.
            this.nativeInstance = 0;
        }

        // Clearing the shared reference makes the next getInstance create a new native instance.
        instance = null;
    }

    /**
     * initialise the tracker.
     * @param context App context
     * @param license license string passed to the native tracker
     * @return boolean true if initialise was successful
     */
    public boolean initialise (Context context, String license) {
        if (this.nativeInstance != 0) {
            return initialiseNative(this.nativeInstance, context, license);
        }

        return false;
    }

    /**
     * Returns null without a native instance; the native code decides what the returned ints
     * contain.
     */
    public int[] start (int x, int y, int width, int height, boolean isPortraitMode) {
        if (this.nativeInstance != 0) {
            return startNative(this.nativeInstance, x, y, width, height, isPortraitMode);
        }

        return null;
    }

    public void stop () {
        if (this.nativeInstance != 0) {
            stopNative(this.nativeInstance);
        }
    }

    public boolean isRunning () {
        if (this.nativeInstance != 0) {
            return isRunningNative(this.nativeInstance);
        }

        return false;
    }

    /**
     * Returns null without a native instance; otherwise the native code builds the per-frame
     * results.
     */
    public TrackerWrapperTrackingResults trackFrame (byte[] imagePixels, long nativeMatAddressImage) {
        if (this.nativeInstance != 0) {
            return trackFrameNative(this.nativeInstance, imagePixels, nativeMatAddressImage);
        }

        return null;
    }

    /**
     * Does nothing after destroy, since the native instance is needed to free the face.
     */
    public void releaseDaonFace (long daonFaceHandle) {
        if (this.nativeInstance != 0) {
            freeDaonFace(this.nativeInstance, daonFaceHandle);
        }
    }

    /**
     * Unlike the methods above, the collection helpers don't check nativeInstance; they act only
     * on the collection handle passed in.
     */
    public long createDaonFacesCollection (int maxFaces, int sizeBytes) {
        return  createDaonFaceCollectionNative(maxFaces, sizeBytes);
    }

    public void addDaonFaceToCollection (long daonFacesCollection, long daonFace) {
        addFaceToCollectionNative(daonFacesCollection, daonFace);
    }

    public byte[] getDaonFacesCollectionBytes (long daonFacesCollection) {
        return  getDaonFaceCollectionBytesNative(daonFacesCollection);
    }

    public void destroyDaonFacesCollection (long daonFacesCollection) {
        destroyDaonFaceCollectionNative(daonFacesCollection);
    }

    // private members
    private long nativeInstance = 0;

    // private constructor to prevent direct instantiation
    private TrackerWrapper() {
        if (nativeInstance != 0) {
            destroyNativeInstance(nativeInstance);
            nativeInstance = 0;
        }
        // Each new wrapper creates exactly one native instance; a 0 result leaves every guarded
        // method inert.
        nativeInstance = createNativeInstance();
    }


    private native static int nativeInit();

    private native long createNativeInstance();

    private native void destroyNativeInstance(long nativeInstance);

    private native boolean initialiseNative(long nativeInstance, Context context, String license);

    private native int[] startNative(long nativeInstance, int x, int y, int width, int height, boolean isPortraitMode);

    private native void stopNative(long nativeInstance);

    private native boolean isRunningNative(long nativeInstance);

    private native TrackerWrapperTrackingResults trackFrameNative(long nativeInstance, byte[] imagePixels, long nativeMatAddressImage);

    private native void freeDaonFace (long nativeInstance, long daonFaceHandle);

    private native long createDaonFaceCollectionNative (int maxFaces, int sizeBytes);

    private native void addFaceToCollectionNative (long daonFacesCollection, long daonFaceHandle);

    private native byte[] getDaonFaceCollectionBytesNative (long daonFacesCollection);

    private native void destroyDaonFaceCollectionNative (long daonFacesCollection);
}
