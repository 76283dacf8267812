/*
 * Stand-in for the native face-analysis engine (the licensed face finder behind DaonFace and the
 * Cognitec recognizer), which cannot be had. It measures the 8-bit luminance it is given: the
 * face is the area that stands out from the frame border, the eyes are the darkest spots in the
 * upper half of that area; brightness, contrast, sharpness and grey levels are measured on the
 * face area. What it cannot find it reports as not found (null, or -1 eye coordinates).
 */
package com.cognitec.jfrsdk;

public class FaceFinder {

    /** Luminance distance from the border that marks a pixel as part of the face. */
    private static final int FOREGROUND_DELTA = 24;

    /** Measurements of one face found in an image. */
    public static class Face {
        public int left, top, right, bottom;
        /** Number of separate foreground areas wide enough to be a face. */
        public int faceCount;
        /** Eye centres, -1 when that eye was not found. */
        public int leftEyeX = -1, leftEyeY = -1, rightEyeX = -1, rightEyeY = -1;
        /** How much darker than the face each eye is (0-255). */
        public int leftEyeDepth, rightEyeDepth;
        /** Mean and standard deviation of the face luminance. */
        public float brightness, contrast;
        /** Mean difference between the face and the frame border. */
        public float separation;
        /** Mean absolute gradient inside the face. */
        public float sharpness;
        /** Number of distinct luminance levels inside the face. */
        public int grayLevels;
        /** Mean luminance of the left and right halves of the face. */
        public float leftBrightness, rightBrightness;

        public int width() {
            return right - left;
        }

        public int height() {
            return bottom - top;
        }
    }

    /**
     * Finds the face in a luminance image.
     * @return the measured face, or null when no area stands out enough to be a face.
     */
    public static Face find(int[] luma, int width, int height) {
        if (width < 8 || height < 8 || luma.length < width * height) {
            return null;
        }
        long borderSum = 0;
        int borderCount = 0;
        for (int x = 0; x < width; x++) {
            borderSum += luma[x] + luma[(height - 1) * width + x];
            borderCount += 2;
        }
        for (int y = 0; y < height; y++) {
            borderSum += luma[y * width] + luma[y * width + width - 1];
            borderCount += 2;
        }
        int border = (int) (borderSum / borderCount);

        int[] columns = new int[width];
        int left = width, top = height, right = -1, bottom = -1;
        long separation = 0;
        int count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int delta = Math.abs(luma[y * width + x] - border);
                if (delta > FOREGROUND_DELTA) {
                    columns[x]++;
                    separation += delta;
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // a face covers at least 2% of the image and leaves some border around it
        if (count < width * height / 50 || right - left < 8 || bottom - top < 8) {
            return null;
        }
        Face face = new Face();
        face.left = left;
        face.top = top;
        face.right = right + 1;
        face.bottom = bottom + 1;
        face.separation = (float) separation / count;
        face.faceCount = countRuns(columns, width / 10, (bottom - top) / 4);
        measure(face, luma, width);
        findEyes(face, luma, width);
        return face;
    }

    /** Counts runs of columns holding at least minHeight foreground pixels, minWidth wide. */
    private static int countRuns(int[] columns, int minWidth, int minHeight) {
        int runs = 0, run = 0;
        for (int i = 0; i <= columns.length; i++) {
            if (i < columns.length && columns[i] >= minHeight) {
                run++;
            } else {
                if (run >= Math.max(1, minWidth)) {
                    runs++;
                }
                run = 0;
            }
        }
        return runs;
    }

    private static void measure(Face face, int[] luma, int width) {
        boolean[] levels = new boolean[256];
        long sum = 0, squares = 0, gradient = 0, leftSum = 0, rightSum = 0;
        int middle = (face.left + face.right) / 2;
        for (int y = face.top; y < face.bottom; y++) {
            for (int x = face.left; x < face.right; x++) {
                int v = luma[y * width + x];
                levels[v] = true;
                sum += v;
                squares += v * v;
                if (x < middle) {
                    leftSum += v;
                } else {
                    rightSum += v;
                }
                if (x + 1 < face.right && y + 1 < face.bottom) {
                    gradient += Math.abs(luma[y * width + x + 1] - v) + Math.abs(luma[(y + 1) * width + x] - v);
                }
            }
        }
        int n = face.width() * face.height();
        face.brightness = (float) sum / n;
        face.contrast = (float) Math.sqrt(Math.max(0, (double) squares / n - face.brightness * face.brightness));
        face.sharpness = (float) gradient / n;
        face.leftBrightness = (float) leftSum / Math.max(1, (middle - face.left) * face.height());
        face.rightBrightness = (float) rightSum / Math.max(1, (face.right - middle) * face.height());
        for (boolean level : levels) {
            if (level) {
                face.grayLevels++;
            }
        }
    }

    /** The eyes are the darkest spots of the left and right quarter bands of the upper face. */
    private static void findEyes(Face face, int[] luma, int width) {
        int top = face.top + face.height() / 5;
        int bottom = face.top + face.height() / 2;
        int middle = (face.left + face.right) / 2;
        int[] leftEye = darkest(luma, width, face.left + face.width() / 8, top, middle, bottom);
        int[] rightEye = darkest(luma, width, middle, top, face.right - face.width() / 8, bottom);
        // an eye is at least 20 levels darker than the face around it
        if (leftEye != null && face.brightness - leftEye[2] >= 20) {
            face.leftEyeX = leftEye[0];
            face.leftEyeY = leftEye[1];
            face.leftEyeDepth = (int) (face.brightness - leftEye[2]);
        }
        if (rightEye != null && face.brightness - rightEye[2] >= 20) {
            face.rightEyeX = rightEye[0];
            face.rightEyeY = rightEye[1];
            face.rightEyeDepth = (int) (face.brightness - rightEye[2]);
        }
    }

    /** Darkest 3x3 mean in the box: {x, y, mean}. */
    private static int[] darkest(int[] luma, int width, int x0, int y0, int x1, int y1) {
        int[] best = null;
        for (int y = y0 + 1; y < y1 - 1; y++) {
            for (int x = x0 + 1; x < x1 - 1; x++) {
                int sum = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        sum += luma[(y + dy) * width + x + dx];
                    }
                }
                if (best == null || sum / 9 < best[2]) {
                    best = new int[] {x, y, sum / 9};
                }
            }
        }
        return best;
    }
}
