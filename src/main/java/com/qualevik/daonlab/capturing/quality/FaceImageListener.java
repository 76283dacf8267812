/*
 * Callback that delivers one face bitmap, as cropFaceImage reports its crop.
 */
package com.qualevik.daonlab.capturing.quality;

import android.graphics.Bitmap;

public interface FaceImageListener {
    void faceImageResult(Bitmap faceImage);
}
