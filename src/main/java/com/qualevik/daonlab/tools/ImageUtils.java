package com.qualevik.daonlab.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * Encodes the bitmap as JPEG and returns it as a Base64 string.
     */
    public static String convertBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG quality. Any transparency in the bitmap is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        // DEFAULT wraps the output into lines, and decoding with DEFAULT accepts them.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Decodes a Base64 string made by convertBitmapToBase64; null when it holds no image.
     */
    public static Bitmap convertBase64ToBitmap(String base64) {
        // Malformed Base64 throws IllegalArgumentException here, before any image decoding.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
