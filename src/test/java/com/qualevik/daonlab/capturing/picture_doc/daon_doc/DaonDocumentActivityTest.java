/*
 * Checks DaonDocumentActivity in two stages. Started with a scanning prompt, it finishes at once;
 * its scan view, reached past the licence through the DMDSScanActivityTest helpers, is then fed a
 * single ID-card detection. The detection is a quadrilateral inside a 640 × 480 frame, wrapped as
 * a DetectorRecognitionResult. After Continue, the activity must set RESULT_OK with a base64 face
 * image under RESULT_FACE_IMAGE.
 */
package com.qualevik.daonlab.capturing.picture_doc.daon_doc;

import static com.qualevik.dmds.activities.DMDSScanActivityTest.behindLicence;
import static com.qualevik.dmds.activities.DMDSScanActivityTest.bitmap;
import static com.qualevik.dmds.activities.DMDSScanActivityTest.idCard;
import static com.qualevik.dmds.activities.DMDSScanActivityTest.result;
import static com.qualevik.dmds.activities.DMDSScanActivityTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.microblink.detectors.document.DocumentDetectorResult;
import com.microblink.geometry.Quadrilateral;
import com.microblink.recognizers.detector.DetectorRecognitionResult;
import com.microblink.view.recognition.DetectionStatus;
import com.qualevik.daonlab.R;
import com.qualevik.daonlab.tools.ImageUtils;
import com.qualevik.dmds.views.DaonDocumentScanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The picture-of-document capture through the document scanning module: the licence is refused,
 * so the screen closes; behind the licence the face found on the document is returned.
 */
@RunWith(RobolectricTestRunner.class)
public class DaonDocumentActivityTest {

    @Test
    public void closesOnLicenceErrorAndBehindItReturnsTheDocumentFace() throws Exception {
        Intent intent = new Intent().putExtra(DaonDocumentActivity.SCANNING_ACTION, "Show your ID card");
        DaonDocumentActivity activity = Robolectric.buildActivity(DaonDocumentActivity.class, intent).setup().get();
        // The activity is finishing because the licence was refused, but its views still exist, so
        // the scan can still be driven below.
        assertTrue(activity.isFinishing());

        DaonDocumentScanView view = behindLicence(activity.findViewById(R.id.document_scan_view));
        Bundle holder = new Bundle();
        // The corners span x 100–500 and y 80–330, a 400 × 250 region of the 640 × 480 frame; the
        // result helper unparcels it from this Bundle with DetectorRecognitionResult.CREATOR.
        holder.putSerializable("DetectorResult", new DocumentDetectorResult(DetectionStatus.SUCCESS, new Quadrilateral(
                new PointF(100, 80), new PointF(500, 80), new PointF(100, 330), new PointF(500, 330)), 640, 480));
        scan(view, idCard(), bitmap(640, 480), result(DetectorRecognitionResult.CREATOR, holder));

        // The result layout appears once the scan has produced a document.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scan_result_layout).getVisibility());
        activity.findViewById(R.id.bottomContainerCont).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap face = ImageUtils.convertBase64ToBitmap(shadowOf(activity).getResultIntent().getStringExtra(DaonDocumentActivity.RESULT_FACE_IMAGE));
        // Only the shape of the returned image is checked: it must be wider than it is tall.
        assertTrue(face.getWidth() > face.getHeight());
    }
}
