package com.qualevik.sdk.face.module;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.qualevik.sdk.face.YUV;

/**
 * Module for recognizing users.
 */
public interface FaceRecognizer extends FaceModule {
    /**
     * Callback to be called when user has been enrolled.
     */
    interface EnrollCallback {
        /**
         * Delivered on the main thread by CognitecRecognizer; the bundle has no enrolled flag when
         * enrollment did not succeed.
         */
        void onEnrolled(Bundle bundle, YUV image);
    }

    /**
     * Callback for recognition results.
     */
    interface RecognizeCallback {
        /**
         * The bundle is empty when no face is enrolled; otherwise it holds the match score, with 0
         * after a failure.
         */
        void onRecognized(Bundle bundle, YUV image);
    }

    /**
     * Enroll using a bitmap sample.
     * @param image Bitmap with face to enroll.
     * @param callback Callback for results.
     */
    void enrollBitmap(Bitmap image, EnrollCallback callback);

    /**
     * Enroll using a YUV frame.
     * @param frame Frame containing face sample.
     * @param callback To receive results.
     */
    void enrollFrame(YUV frame, EnrollCallback callback);

    /**
     * Recognize a face from a photo image.
     * @param image Bitmap containing face to recognize.
     * @param callback To receive results.
     */
    void recognizeBitmap(Bitmap image, RecognizeCallback callback);

    /**
     * Recognize a face from a video frame.
     * @param frame YUV frame of data.
     * @param callback To receive results.
     */
    void recognizeFrame(YUV frame, RecognizeCallback callback);

    /**
     * Check if the user is enrolled.
     * @return true if user is enrolled.
     */
    boolean isEnrolled();

    /**
     * Check if the engine is initialized and ready.
     * @return true if recognizer is ready to use.
     */
    boolean isReady();

    /**
     * Clears the face template.
     */
    void reset();
}
