/*
 * Checks the corner points CameraRectHoleView reports for a 1000 by 2000 preview, in both
 * orientations and when the preview height limits the rect.
 */
package com.qualevik.daonlab.camera;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraRectHoleViewTest {

    private static int[] points(CameraRectHoleView view) {
        return new int[]{view.getLeftPoint(), view.getTopPoint(), view.getRightPoint(), view.getBottomPoint()};
    }

    @Test
    public void reportsRectPointsForPreviewSizeAndOrientation() {
        CameraRectHoleView view = new CameraRectHoleView(RuntimeEnvironment.getApplication());
        view.setCameraPreviewWidthHeight(1000, 2000);

        view.setAspectRatioAndOrientation(1.5f, CameraRectHoleView.CAMERA_RECT_PORTRAIT);
        // Width 900 leaves 50 on each side; portrait height is 900 / 1.5 = 600, centred as 700 to
        // 1300.
        assertArrayEquals(new int[]{50, 700, 950, 1300}, points(view));

        view.setAspectRatioAndOrientation(1.5f, CameraRectHoleView.CAMERA_RECT_LANDSCAPE);
        // In landscape the height is 900 * 1.5 = 1350, centred as 325 to 1675.
        assertArrayEquals(new int[]{50, 325, 950, 1675}, points(view));

        // a tall document is bounded by the preview height
        view.setAspectRatioAndOrientation(0.25f, CameraRectHoleView.CAMERA_RECT_PORTRAIT);
        // Height 3600 would not fit, so it is held to 1800 (100 to 1900), and width becomes 1800 *
        // 0.25 = 450, centred as 275 to 725.
        assertArrayEquals(new int[]{275, 100, 725, 1900}, points(view));
    }
}
