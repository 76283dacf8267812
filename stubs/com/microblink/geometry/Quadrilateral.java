/* Stand-in for the scanning SDK's quadrilateral type (the SDK is not served); added for the document scanning module. */
package com.microblink.geometry;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Four corners of a detected outline, in pixels of the frame it was found in.
 */
public class Quadrilateral implements Serializable {

    private final float[] corners;

    public Quadrilateral(PointF upperLeft, PointF upperRight, PointF lowerLeft, PointF lowerRight) {
        corners = new float[] { upperLeft.x, upperLeft.y, upperRight.x, upperRight.y,
                lowerLeft.x, lowerLeft.y, lowerRight.x, lowerRight.y };
    }

    public PointF getUpperLeft() {
        return new PointF(corners[0], corners[1]);
    }

    public PointF getUpperRight() {
        return new PointF(corners[2], corners[3]);
    }

    public PointF getLowerLeft() {
        return new PointF(corners[4], corners[5]);
    }

    public PointF getLowerRight() {
        return new PointF(corners[6], corners[7]);
    }
}
