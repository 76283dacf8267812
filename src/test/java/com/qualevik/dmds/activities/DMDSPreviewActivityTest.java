/*
 * Robolectric tests for DMDSPreviewActivity, driven both directly and through DMDSScanActivity
 * using helpers shared from DMDSScanActivityTest. One test feeds a detected quadrilateral into a
 * scan, checks the corners and the straightened image the preview returns, and hands that result
 * back to the scan. The other checks that leaving the preview by back or by Cancel sets
 * DMDS_CANCEL_SCANNING differently, and that the scan activity keeps scanning or finishes to
 * match.
 */
package com.qualevik.dmds.activities;

import static com.qualevik.dmds.activities.DMDSScanActivityTest.back;
import static com.qualevik.dmds.activities.DMDSScanActivityTest.behindLicence;
import static com.qualevik.dmds.activities.DMDSScanActivityTest.bitmap;
import static com.qualevik.dmds.activities.DMDSScanActivityTest.launch;
import static com.qualevik.dmds.activities.DMDSScanActivityTest.options;
import static com.qualevik.dmds.activities.DMDSScanActivityTest.result;
import static com.qualevik.dmds.activities.DMDSScanActivityTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.microblink.detectors.document.DocumentDetectorResult;
import com.microblink.geometry.Quadrilateral;
import com.microblink.recognizers.detector.DetectorRecognitionResult;
import com.microblink.view.recognition.DetectionStatus;
import com.qualevik.dmds.models.DMDSOptions;
import com.qualevik.dmds.models.DMDSQuadrangle;
import com.qualevik.dmds.models.DocTypeEnum;
import com.qualevik.dmds.utils.DMDSUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DMDSPreviewActivityTest {

    /**
     * Depth-first search of the view tree for a Button whose text equals text, returning the first
     * match in child order or null when none is found.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A null buttonText leaves the preview by the back key; otherwise the named button must exist,
     * since a null from button would throw here.
     */
    private static Intent finish(Intent start, String buttonText) {
        Activity preview = Robolectric.buildActivity(DMDSPreviewActivity.class, start).setup().get();
        if (buttonText == null) preview.onBackPressed();
        else button(preview.getWindow().getDecorView(), buttonText).performClick();
        // Both exits must finish the preview, and its result intent is what the scan activity
        // later receives.
        assertTrue(preview.isFinishing());
        return shadowOf(preview).getResultIntent();
    }

    @Test
    public void manualCropReturnsTheStraightenedDocumentToTheScan() throws Exception {
        DMDSOptions options = options(false, DocTypeEnum.EdgeDetection);
        options.getUiOptions().setAllowManualCroppingEdgeDetection(true);
        ActivityController<DMDSScanActivity> controller = launch(options);
        Bundle holder = new Bundle();
        holder.putSerializable("DetectorResult", new DocumentDetectorResult(DetectionStatus.SUCCESS, new Quadrilateral(
                new PointF(100, 80), new PointF(500, 90), new PointF(110, 330), new PointF(490, 320)), 640, 480));
        scan(behindLicence(controller.get().scanView), bitmap(400, 250), bitmap(640, 480), result(DetectorRecognitionResult.CREATOR, holder));

        Intent start = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The corner passed to the preview is the detector's upper-right point as an integer
        // Point.
        assertEquals(new Point(500, 90), ((DMDSQuadrangle) start.getParcelableExtra("DMDS_PROCESSED_IMAGE_LOC")).getUpperRight());
        Intent cropped = finish(start, "Done");
        DMDSQuadrangle quadrangle = cropped.getParcelableExtra("DMDS_PROCESSED_IMAGE_LOC");
        assertEquals(new Point(110, 330), quadrangle.getLowerLeft());
        // The top and bottom sides measure about 400.1 and 380.1, and the left and right sides
        // about 250.2 and 230.2.
        Bitmap image = DMDSUtilities.convertBase64ToBitmap(cropped.getStringExtra("DMDS_PROCESSED_IMAGE"));
        // as long as the longer of each pair of opposite sides
        assertEquals(400, image.getWidth());
        assertEquals(250, image.getHeight());

        shadowOf(controller.get()).receiveResult(start, Activity.RESULT_OK, cropped);
        Intent data = back(controller, Activity.RESULT_OK);
        Bitmap processed = BitmapFactory.decodeFile(new File(controller.get().getFilesDir(), data.getStringExtra("DMDS_PROCESSED_IMAGE")).getPath());
        // The file saved by the scan is 40 pixels wider than the 400-pixel crop, 20 on each side.
        assertEquals(400 + 2 * 20, processed.getWidth());
    }

    @Test
    public void backScansAgainAndCancelEndsScanning() {
        Intent start = new Intent();
        start.putExtra("DMDS_UNPROCESSED_IMAGE", DMDSUtilities.convertBitmapToBase64(bitmap(64, 48)));
        Intent rescan = finish(start, null);
        // The default of true means this passes only if back stores the extra explicitly as false;
        // the Cancel check below uses the opposite default for the same reason.
        assertFalse(rescan.getBooleanExtra("DMDS_CANCEL_SCANNING", true));
        Intent cancel = finish(start, "Cancel");
        assertTrue(cancel.getBooleanExtra("DMDS_CANCEL_SCANNING", false));

        ActivityController<DMDSScanActivity> controller = launch(options(false, DocTypeEnum.EdgeDetection));
        behindLicence(controller.get().scanView);
        // With request code 1000 and RESULT_CANCELED, the rescan result keeps the scan activity
        // open, while the cancel result finishes it.
        controller.get().onActivityResult(1000, Activity.RESULT_CANCELED, rescan);
        assertFalse(controller.get().isFinishing());
        controller.get().onActivityResult(1000, Activity.RESULT_CANCELED, cancel);
        assertTrue(controller.get().isFinishing());
    }
}
