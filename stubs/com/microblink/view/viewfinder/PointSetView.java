/* Stand-in for the scanning SDK's detected points overlay (the SDK is not served): a plain empty view. */
package com.microblink.view.viewfinder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.microblink.detectors.points.PointsDetectorResult;

/**
 * Overlay marking the points a detector found; the stand-in draws and animates nothing.
 */
public class PointSetView extends View {

    public PointSetView(Context context, AttributeSet attrs, int hostActivityOrientation) {
        super(context, attrs);
    }

    public PointSetView(Context context, AttributeSet attrs, int hostActivityOrientation, int pointRadius, int pointColor) {
        super(context, attrs);
    }

    /**
     * @param result points to mark, or null to clear them
     */
    public void setPointsDetectionResult(PointsDetectorResult result) {
    }

    public void setHostActivityOrientation(int hostActivityOrientation) {
    }

    public boolean isAnimationInProgress() {
        return false;
    }
}
