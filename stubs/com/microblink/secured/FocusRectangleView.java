/* Stand-in for the scanning SDK's focus rectangle overlay (the SDK is not served). */
package com.microblink.secured;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Overlay outlining the areas the camera focuses on; the stand-in camera never focuses, so it
 * stays empty.
 */
public class FocusRectangleView extends View {

    public FocusRectangleView(Context context) {
        super(context);
    }

    /**
     * @param rectangles areas being focused on, or null for none
     */
    public void setRectangles(Rect[] rectangles) {
        invalidate();
    }
}
