package com.qualevik.sdk.face.rec;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.cognitec.jfrsdk.EnrollmentProcessor;
import com.qualevik.sdk.face.YUV;

/**
 * Wraps the face recognition engine: builds templates from face images, keeps the enrolled one
 * and scores images against it. CognitecRecognizer finds this class by name.
 */
public class Cognitec {
    private static final String TAG = "Cognitec";

    private EnrollmentProcessor processor = null;
    /**
     * This is volatile, so a template set by enroll on one thread is seen by match on another.
     */
    private volatile byte[] enrolledTemplate = null;
    private float minRelativeEyeDistance = 0f;
    private float maxRelativeEyeDistance = 1f;

    public static class MatchResult {
        /** 0 (another face) to 1 (the enrolled face). */
        public final float score;

        MatchResult(float score) {
            this.score = score;
        }
    }

    public Cognitec() {
    }

    /**
     * Starts the engine. @return true when it is ready for enrollment and matching.
     */
    public boolean initialize(Context context) {
        processor = new EnrollmentProcessor();
        // Applies the range kept by the setters, which may have run before the processor existed.
        processor.setEyeDistanceRange(minRelativeEyeDistance, maxRelativeEyeDistance);
        return true;
    }

    /**
     * Makes template the enrolled face; null clears it.
     */
    public void enroll(byte[] template) {
        enrolledTemplate = template;
    }

    public boolean isEnrolled() {
        return enrolledTemplate != null;
    }

    /**
     * The template of the face in the image, for enroll.
     * @throws EnrollmentProcessor.EnrollmentFailed naming why the face cannot be used.
     */
    public byte[] getEnrollTemplate(Bitmap image) throws EnrollmentProcessor.EnrollmentFailed {
        // Needs initialize to have run first, because processor is null until then.
        return processor.process(luminance(image), image.getWidth(), image.getHeight());
    }

    /**
     * Scores the face in the image against the enrolled face. The image is upright already; the
     * rotation it was taken at is only logged.
     * @throws EnrollmentProcessor.EnrollmentFailed when the image holds no usable face.
     */
    public MatchResult match(Bitmap image, int rotation) throws EnrollmentProcessor.EnrollmentFailed {
        byte[] probe = getEnrollTemplate(image);
        // Compares against the template enrolled at this moment, which is null when none is.
        float score = EnrollmentProcessor.compare(enrolledTemplate, probe);
        Log.d(TAG, "match at rotation " + rotation + ": " + score);
        return new MatchResult(score);
    }

    /**
     * The bound is kept so initialize can apply it. When the processor already exists it gets the
     * new range at once, with the other bound resent unchanged.
     */
    public void setMinRelativeEyeDistance(float distance) {
        minRelativeEyeDistance = distance;
        if (processor != null) {
            processor.setEyeDistanceRange(minRelativeEyeDistance, maxRelativeEyeDistance);
        }
    }

    public void setMaxRelativeEyeDistance(float distance) {
        maxRelativeEyeDistance = distance;
        if (processor != null) {
            processor.setEyeDistanceRange(minRelativeEyeDistance, maxRelativeEyeDistance);
        }
    }

    private static int[] luminance(Bitmap image) {
        byte[] yuv = new YUV(image).getData();
        // There is one value per pixel, so 640 x 480 gives 307200, taken from the first
        // width*height bytes of the YUV data.
        int[] luma = new int[image.getWidth() * image.getHeight()];
        for (int i = 0; i < luma.length; i++) {
            // & 0xff turns the signed byte into 0..255, so byte -1 becomes 255.
            luma[i] = yuv[i] & 0xff;
        }
        return luma;
    }
}
