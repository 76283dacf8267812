/*
 * Stand-in for the licensed face recognition engine's enrollment and matching (Cognitec FaceVACS
 * jfrsdk, not served). It builds a template from the face that FaceFinder measures in the image:
 * the face area sampled on a 16x16 grid and normalised to zero mean and unit spread; two
 * templates are compared by their correlation. Faces it cannot use raise the nested exceptions.
 */
package com.cognitec.jfrsdk;

public class EnrollmentProcessor {

    private static final int GRID = 16;

    /** Base of every reason a sample cannot be enrolled. */
    public static class EnrollmentFailed extends Exception {
        public EnrollmentFailed(String message) {
            super(message);
        }
    }

    public static class NoFaceFound extends EnrollmentFailed {
        public NoFaceFound() {
            super("no face found");
        }
    }

    public static class MultipleFacesFound extends EnrollmentFailed {
        public MultipleFacesFound() {
            super("multiple faces found");
        }
    }

    public static class BothEyesNotFound extends EnrollmentFailed {
        public BothEyesNotFound() {
            super("both eyes not found");
        }
    }

    public static class LeftEyeNotFound extends EnrollmentFailed {
        public LeftEyeNotFound() {
            super("left eye not found");
        }
    }

    public static class RightEyeNotFound extends EnrollmentFailed {
        public RightEyeNotFound() {
            super("right eye not found");
        }
    }

    public static class BadSampleQuality extends EnrollmentFailed {
        public BadSampleQuality(String message) {
            super(message);
        }
    }

    private float minRelativeEyeDistance = 0f;
    private float maxRelativeEyeDistance = 1f;

    /** Eye distance limits relative to the shorter image side. */
    public void setEyeDistanceRange(float min, float max) {
        minRelativeEyeDistance = min;
        maxRelativeEyeDistance = max;
    }

    /**
     * Builds the template of the one face in a luminance image.
     */
    public byte[] process(int[] luma, int width, int height) throws EnrollmentFailed {
        FaceFinder.Face face = FaceFinder.find(luma, width, height);
        if (face == null) {
            throw new NoFaceFound();
        }
        if (face.faceCount > 1) {
            throw new MultipleFacesFound();
        }
        if (face.leftEyeX < 0 && face.rightEyeX < 0) {
            throw new BothEyesNotFound();
        }
        if (face.leftEyeX < 0) {
            throw new LeftEyeNotFound();
        }
        if (face.rightEyeX < 0) {
            throw new RightEyeNotFound();
        }
        float eyes = (float) Math.hypot(face.rightEyeX - face.leftEyeX, face.rightEyeY - face.leftEyeY)
                / Math.min(width, height);
        if (eyes < minRelativeEyeDistance || eyes > maxRelativeEyeDistance) {
            throw new BadSampleQuality("eye distance " + eyes + " out of range");
        }
        if (face.contrast < 8 || face.sharpness < 1) {
            throw new BadSampleQuality("contrast " + face.contrast + ", sharpness " + face.sharpness);
        }
        float[] cells = new float[GRID * GRID];
        float mean = 0;
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                int x0 = face.left + gx * face.width() / GRID, x1 = face.left + (gx + 1) * face.width() / GRID;
                int y0 = face.top + gy * face.height() / GRID, y1 = face.top + (gy + 1) * face.height() / GRID;
                long sum = 0;
                int n = 0;
                for (int y = y0; y < Math.max(y1, y0 + 1); y++) {
                    for (int x = x0; x < Math.max(x1, x0 + 1); x++) {
                        sum += luma[y * width + x];
                        n++;
                    }
                }
                cells[gy * GRID + gx] = (float) sum / n;
                mean += cells[gy * GRID + gx] / cells.length;
            }
        }
        float spread = 0;
        for (float cell : cells) {
            spread += (cell - mean) * (cell - mean) / cells.length;
        }
        spread = (float) Math.sqrt(spread);
        byte[] template = new byte[cells.length];
        for (int i = 0; i < cells.length; i++) {
            template[i] = (byte) Math.max(-127, Math.min(127, Math.round((cells[i] - mean) / spread * 40)));
        }
        return template;
    }

    /**
     * Similarity of two templates from 0 (unrelated) to 1 (same face).
     */
    public static float compare(byte[] first, byte[] second) {
        if (first == null || second == null || first.length != second.length) {
            return 0f;
        }
        double ab = 0, aa = 0, bb = 0;
        for (int i = 0; i < first.length; i++) {
            ab += first[i] * second[i];
            aa += first[i] * first[i];
            bb += second[i] * second[i];
        }
        if (aa == 0 || bb == 0) {
            return 0f;
        }
        return (float) Math.max(0, ab / Math.sqrt(aa * bb));
    }
}
