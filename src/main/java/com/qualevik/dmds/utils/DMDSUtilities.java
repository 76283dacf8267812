package com.qualevik.dmds.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image and context helpers of the scanning module.
 */
public class DMDSUtilities {

    private static final String LOG_TAG = "DMDSUtilities";

    /** Border added on each side for server processing, as a share of the image's longer side. */
    private static final float SERVER_PADDING_RATIO = 0.05f;

    /**
     * @param context a view's or activity's context
     * @return the activity behind the context, or null when there is none
     */
    public static Activity getActivity(Context context) {
        // Each wrapper is unwrapped in turn until an Activity is found. A context that is not a
        // ContextWrapper ends the search with null; this includes the base context behind an
        // application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Writes the bitmap as JPEG to the app's private files under the given name.
     * @return true when the file was written
     */
    public static boolean storeBitmapPrivate(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // Quality 100 is the highest JPEG setting. compress reports false when the bitmap
            // could not be encoded, and that becomes the result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not store " + fileName, e);
            return false;
        }
    }

    /**
     * Encodes the bitmap as JPEG and returns it as a Base64 string.
     */
    public static String convertBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The Base64 text is taken from whatever compress wrote, so a failed encode yields a short
        // or empty string rather than an exception.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Decodes a Base64 string made by convertBitmapToBase64; null when it holds no image.
     */
    public static Bitmap convertBase64ToBitmap(String base64) {
        // decodeByteArray gives null when the bytes are not an image it can read.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Puts a black border round the document, so the server finds its edges inside the image.
     */
    public static Bitmap padImageForServerProcessing(Bitmap image) {
        if (image == null) {
            return null;
        }
        // For example, a 1000x800 image gets round(1000 * 0.05) = 50 pixels on every side, giving
        // 1100x900.
        int padding = Math.round(Math.max(image.getWidth(), image.getHeight()) * SERVER_PADDING_RATIO);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        Bitmap padded = Bitmap.createBitmap(image.getWidth() + 2 * padding, image.getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
        // The whole canvas is painted black first, so only the border keeps this colour once the
        // pixels are placed.
        padded.eraseColor(Color.BLACK);
        padded.setPixels(pixels, 0, image.getWidth(), padding, padding, image.getWidth(), image.getHeight());
        return padded;
    }

    /**
     * @param degrees clockwise rotation
     * @return a rotated copy of the image
     */
    public static Bitmap rotateImage(Bitmap image, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // With filter true, angles that are not multiples of 90 are smoothed. The returned bitmap
        // grows to hold the rotated bounds.
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }
}
