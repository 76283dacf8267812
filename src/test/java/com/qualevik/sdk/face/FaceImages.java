package com.qualevik.sdk.face;

import android.graphics.Bitmap;

/** Draws simple face pictures for the face SDK tests. */
public class FaceImages {

    /**
     * A light face on a dark background, eyes as dark spots (closed eyes: a faint line), shifted
     * horizontally by shift pixels.
     */
    public static Bitmap face(int width, int height, boolean eyesOpen, int shift) {
        int[] pixels = new int[width * height];
        // For 160x200: centre (80, 100), radii 40 and 66.
        int cx = width / 2 + shift, cy = height / 2, rx = width / 4, ry = height / 3;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = (x - cx) / (double) rx, dy = (y - cy) / (double) ry;
                // The face is 190 to 196, with a little texture from (x + y) % 7. The background
                // is 70.
                int v = dx * dx + dy * dy <= 1 ? 190 + (x + y) % 7 : 70;
                int eyeY = cy - ry / 3;
                // Closed eyes are one row high and grey 110 instead of dark 20.
                int eyeHalf = eyesOpen ? 3 : 0;
                // Each eye is 9 px wide, centred rx/2 left and right of cx.
                if (Math.abs(y - eyeY) <= eyeHalf && (Math.abs(x - (cx - rx / 2)) <= 4 || Math.abs(x - (cx + rx / 2)) <= 4)) {
                    v = eyesOpen ? 20 : 110;
                }
                pixels[y * width + x] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** One grey level everywhere. */
    public static Bitmap flat(int width, int height) {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xff808080);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
