/*
 * Builds face Result objects from chosen quality scores for tests. Every Result gets the same face
 * rectangle, from (10,10) to (110,130), and an empty Bundle, so only the quality values differ
 * between calls.
 */
package com.qualevik.sdk.face;

import android.graphics.Rect;
import android.os.Bundle;

/** Test fixture: engine results as DaonFace reports them, with chosen quality measures. */
public final class FaceResults {
    private FaceResults() {
    }

    public static Result quality(float faceFound, float eyesFound, float frontal, float lighting, float eyesOpen,
                                 int eyeDistance, int poseAngle, int exposure, int sharpness, int grayscale) {
        return new Result(new Result.RecognitionResult(new Rect(10, 10, 110, 130)),
                new QualityResult(faceFound, eyesFound, frontal, lighting, eyesOpen, eyeDistance, poseAngle,
                        exposure, sharpness, grayscale), new Bundle());
    }
}
