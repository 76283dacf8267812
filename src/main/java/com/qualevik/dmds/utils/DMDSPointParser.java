package com.qualevik.dmds.utils;

import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.qualevik.dmds.models.DMDSQuadrangle;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.geometry.Quadrilateral;
import com.microblink.hardware.orientation.Orientation;

/**
 * Converts detected outlines into quadrangles, in pixels of the camera frame or of the overlay.
 */
public class DMDSPointParser {

    private static DMDSPointParser instance;

    public static synchronized DMDSPointParser getInstance() {
        if (instance == null) {
            instance = new DMDSPointParser();
        }
        return instance;
    }

    /**
     * @param result a detected outline
     * @return its corners in pixels of the frame it was found in, or null when it has none
     */
    public DMDSQuadrangle quadrilateralToDmdsQuadrangle(QuadDetectorResult result) {
        // Coordinates stay in the unrotated camera frame, with each one rounded to the nearest
        // pixel.
        Quadrilateral location = result.getDetectionLocation();
        if (location == null) {
            return null;
        }
        return new DMDSQuadrangle(toPoint(location.getUpperLeft()), toPoint(location.getUpperRight()),
                toPoint(location.getLowerLeft()), toPoint(location.getLowerRight()));
    }

    /**
     * Maps a detected outline from the camera frame into the overlay. The frame comes in the
     * camera's landscape orientation: it is turned a quarter for a portrait screen, half a turn
     * more when the device is upside down, then scaled to fill the view as the camera view does
     * and centred in it.
     * @param result a detected outline
     * @param orientation orientation the recognizer scans in
     * @param activityOrientation orientation of the screen, a Configuration.ORIENTATION_ value
     * @param viewWidth width of the overlay
     * @param viewHeight height of the overlay
     * @return the corners in overlay pixels, or null when the outline has none
     */
    public DMDSQuadrangle transformDetectedResult(QuadDetectorResult result, Orientation orientation, int activityOrientation, int viewWidth, int viewHeight) {
        Quadrilateral location = result.getDetectionLocation();
        if (location == null) {
            return null;
        }
        // Only a portrait screen gets the quarter turn; a landscape screen already matches the
        // frame, so it starts at 0.
        int rotation = activityOrientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
        // Half a turn more for these two orientations gives 270 in portrait and 180 in landscape.
        if (orientation == Orientation.ORIENTATION_PORTRAIT_UPSIDE || orientation == Orientation.ORIENTATION_LANDSCAPE_LEFT) {
            rotation += 180;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        RectF frame = new RectF(0, 0, result.getFrameWidth(), result.getFrameHeight());
        // mapRect turns the frame into its rotated bounds, and moving those back to the origin
        // puts the rotated frame at 0,0 before scaling.
        matrix.mapRect(frame);
        matrix.postTranslate(-frame.left, -frame.top);
        // The larger factor fills the view and crops the overflow. Example: a 1920x1080 frame
        // turned to 1080x1920 in a 1080x2160 view scales by 1.125 to 1215x2160. It then shifts
        // left by 67.5, cutting 67.5 pixels on each side.
        float scale = Math.max(viewWidth / frame.width(), viewHeight / frame.height());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - frame.width() * scale) / 2, (viewHeight - frame.height() * scale) / 2);

        return new DMDSQuadrangle(map(matrix, location.getUpperLeft()), map(matrix, location.getUpperRight()),
                map(matrix, location.getLowerLeft()), map(matrix, location.getLowerRight()));
    }

    private Point toPoint(PointF point) {
        return new Point(Math.round(point.x), Math.round(point.y));
    }

    private Point map(Matrix matrix, PointF point) {
        float[] xy = { point.x, point.y };
        matrix.mapPoints(xy);
        return new Point(Math.round(xy[0]), Math.round(xy[1]));
    }
}
