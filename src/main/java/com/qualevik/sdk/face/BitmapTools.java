package com.qualevik.sdk.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Bitmap helpers for face images.
 */
public class BitmapTools {

  /**
   * Copies the part of the bitmap inside rect.
   * @throws IllegalArgumentException when rect is empty or reaches outside the bitmap.
   */
  public static Bitmap crop(Bitmap bitmap, Rect rect) {
    // The result has exactly rect.width() by rect.height() pixels, taken from rect.left and
    // rect.top.
    return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
  }

  /**
   * Rotates clockwise by a multiple of 90 degrees; other angles are rounded down to one.
   */
  public static Bitmap rotate(Bitmap bitmap, int degrees) {
    // Integer division truncates toward zero, and the +4 and %4 map negative angles into 0..3. For
    // example, -90 gives 3 turns, 450 gives 1, 100 gives 1 and -100 gives 3.
    int turns = ((degrees / 90) % 4 + 4) % 4;
    if (turns == 0) {
      // With no turn the same bitmap is returned, not a copy.
      return bitmap;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] source = new int[width * height];
    bitmap.getPixels(source, 0, width, 0, 0, width, height);
    // Quarter turns swap the sides, so a 4x2 image becomes 2x4.
    int outWidth = turns == 2 ? width : height;
    int outHeight = turns == 2 ? height : width;
    int[] target = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int tx, ty;
        if (turns == 1) {
          // This is a clockwise quarter turn. In a 4x2 image, pixel (0,0) moves to (1,0), the top
          // right of the 2x4 result.
          tx = height - 1 - y;
          ty = x;
        } else if (turns == 2) {
          tx = width - 1 - x;
          ty = height - 1 - y;
        } else {
          tx = y;
          ty = width - 1 - x;
        }
        target[ty * outWidth + tx] = source[y * width + x];
      }
    }
    // The result is always ARGB_8888, whatever the source config.
    return Bitmap.createBitmap(target, outWidth, outHeight, Bitmap.Config.ARGB_8888);
  }
}
