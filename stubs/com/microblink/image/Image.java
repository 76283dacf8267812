/* Stand-in for the scanning SDK's image (the SDK is not served): wraps a Bitmap instead of native memory. */
package com.microblink.image;

import android.graphics.Bitmap;

/**
 * Image produced during scanning, with its kind and name.
 */
public class Image {

    private Bitmap bitmap;
    private final ImageType imageType;
    private final String imageName;

    public Image(Bitmap bitmap, ImageType imageType, String imageName) {
        this.bitmap = bitmap;
        this.imageType = imageType;
        this.imageName = imageName;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * @return the pixels as a bitmap, or null once disposed
     */
    public Bitmap convertToBitmap() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * @return an independent copy that stays valid when this image is disposed
     */
    @Override
    public Image clone() {
        return new Image(convertToBitmap(), imageType, imageName);
    }

    /**
     * Releases the pixels; the image is unusable afterwards.
     */
    public void dispose() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
