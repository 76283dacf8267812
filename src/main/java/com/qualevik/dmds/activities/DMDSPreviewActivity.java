/*
 * Receives a Base64 frame, an optional corner quadrangle and the scan orientation as intent
 * extras, and shows the frame in a CropView above a row of two buttons. CropView keeps the corners
 * in image pixels; each draw maps them to the screen through imageToView, and onTouchEvent inverts
 * that matrix to map touches back. Done reads the corners from the view, warps the frame with a
 * perspective matrix in crop, and returns both the corners and the Base64 crop with RESULT_OK.
 * Cancel and back both return RESULT_CANCELED, carrying a flag that tells the caller whether to
 * stop scanning.
 */
package com.qualevik.dmds.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.qualevik.dmds.R;
import com.qualevik.dmds.models.DMDSOrientation;
import com.qualevik.dmds.models.DMDSQuadrangle;
import com.qualevik.dmds.utils.DMDSUtilities;

/**
 * Manual cropping: shows the whole scanned frame with the document's corners, lets the user drag
 * them, and returns the document cut out along them and straightened. Back scans again; cancel
 * ends scanning.
 */
public class DMDSPreviewActivity extends AppCompatActivity {

    private Bitmap unprocessedImage;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        unprocessedImage = DMDSUtilities.convertBase64ToBitmap(intent.getStringExtra("DMDS_UNPROCESSED_IMAGE"));
        // The same key is written back in finishCropped with the corners as adjusted.
        DMDSQuadrangle quadrangle = intent.getParcelableExtra("DMDS_PROCESSED_IMAGE_LOC");
        if (quadrangle == null) {
            // no outline known: start from the whole image
            int right = unprocessedImage.getWidth() - 1;
            int bottom = unprocessedImage.getHeight() - 1;
            quadrangle = new DMDSQuadrangle(new Point(0, 0), new Point(right, 0), new Point(0, bottom), new Point(right, bottom));
        }
        // the preview keeps the orientation the document was scanned in
        DMDSOrientation orientation = (DMDSOrientation) intent.getSerializableExtra("DMDS_PROCESSED_IMAGE_ORIENTATION");
        // A null value, or any other orientation such as upside-down portrait, leaves the
        // requested orientation as it is.
        if (orientation == DMDSOrientation.DMDS_ORIENTATION_LANDSCAPE_LEFT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == DMDSOrientation.DMDS_ORIENTATION_LANDSCAPE_RIGHT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (orientation == DMDSOrientation.DMDS_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        cropView = new CropView(this, unprocessedImage, quadrangle);
        // Height 0 with weight 1 gives the crop view all the height the button row leaves.
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        Button cancelButton = new Button(this);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCanceled(true);
            }
        });
        // Width 0 with equal weights splits the row into two equal halves.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button doneButton = new Button(this);
        doneButton.setText(R.string.dmds_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCropped();
            }
        });
        buttons.addView(doneButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finishCanceled(false);
    }

    /**
     * @param cancelScanning true to end scanning, false to scan again
     */
    private void finishCanceled(boolean cancelScanning) {
        Intent result = new Intent();
        // Both ways out share RESULT_CANCELED, so the caller tells cancel from back by this flag,
        // not by the result code.
        result.putExtra("DMDS_CANCEL_SCANNING", cancelScanning);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    private void finishCropped() {
        DMDSQuadrangle quadrangle = cropView.getQuadrangle();
        Intent result = new Intent();
        result.putExtra("DMDS_PROCESSED_IMAGE_LOC", quadrangle);
        // The crop runs on the UI thread when Done is clicked, on the full-size frame.
        result.putExtra("DMDS_PROCESSED_IMAGE", DMDSUtilities.convertBitmapToBase64(crop(unprocessedImage, quadrangle)));
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Cuts the quadrangle out of the image and straightens it into a rectangle as long as its
     * longer opposite sides.
     */
    static Bitmap crop(Bitmap image, DMDSQuadrangle quadrangle) {
        Point ul = quadrangle.getUpperLeft();
        Point ur = quadrangle.getUpperRight();
        Point ll = quadrangle.getLowerLeft();
        Point lr = quadrangle.getLowerRight();
        // Each side of the output is the longer of its two opposite edges, truncated to an int.
        // Example: a top edge of 400 px and a bottom edge of 410.7 give width 410; side edges of
        // 250 and 260 give height 260.
        int width = (int) Math.max(Math.hypot(ur.x - ul.x, ur.y - ul.y), Math.hypot(lr.x - ll.x, lr.y - ll.y));
        int height = (int) Math.max(Math.hypot(ll.x - ul.x, ll.y - ul.y), Math.hypot(lr.x - ur.x, lr.y - ur.y));
        // Clamped to 1 because createBitmap rejects a size of zero, which a quadrangle collapsed
        // to a line would produce.
        Bitmap cropped = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        // Four point pairs, clockwise on both sides, map the corners onto the output rectangle's
        // corners, giving a perspective transform that also straightens the document.
        matrix.setPolyToPoly(
                new float[] { ul.x, ul.y, ur.x, ur.y, lr.x, lr.y, ll.x, ll.y }, 0,
                new float[] { 0, 0, width, 0, width, height, 0, height }, 0, 4);
        // Filtering smooths the resampled pixels; any part of the frame that maps outside the new
        // bitmap is not drawn.
        new Canvas(cropped).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }

    /**
     * Shows the image fitted to the view with the quadrangle over it; a touch near a corner drags
     * that corner within the image.
     */
    private static class CropView extends View {

        private final Bitmap image;
        /**
         * Image pixel coordinates, ordered clockwise so that drawing can join them in sequence.
         */
        private final Point[] corners;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix imageToView = new Matrix();
        /**
         * Index into corners of the corner being dragged, or -1 when none is.
         */
        private int dragged = -1;

        CropView(Context context, Bitmap image, DMDSQuadrangle quadrangle) {
            super(context);
            this.image = image;
            // clockwise from upper left
            corners = new Point[] { new Point(quadrangle.getUpperLeft()), new Point(quadrangle.getUpperRight()),
                    new Point(quadrangle.getLowerRight()), new Point(quadrangle.getLowerLeft()) };
            paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        DMDSQuadrangle getQuadrangle() {
            // DMDSQuadrangle takes upper left, upper right, lower left, lower right, so indices 3
            // and 2 go back into that order; new Points keep the returned quadrangle from changing
            // with later drags.
            return new DMDSQuadrangle(new Point(corners[0]), new Point(corners[1]), new Point(corners[3]), new Point(corners[2]));
        }

        private float scale() {
            // The smaller ratio fits the whole image inside the view: a 2000x1000 image in a
            // 1000x1000 view gives 0.5, leaving bands above and below.
            return Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = scale();
            // Rebuilt on each draw so it follows size changes; onTouchEvent uses the mapping from
            // the last draw.
            imageToView.setScale(scale, scale);
            imageToView.postTranslate((getWidth() - image.getWidth() * scale) / 2, (getHeight() - image.getHeight() * scale) / 2);
            canvas.drawBitmap(image, imageToView, null);

            float[] points = new float[8];
            for (int i = 0; i < 4; i++) {
                points[2 * i] = corners[i].x;
                points[2 * i + 1] = corners[i].y;
            }
            // All four corners are mapped to screen coordinates in one call.
            imageToView.mapPoints(points);
            Path path = new Path();
            path.moveTo(points[0], points[1]);
            for (int i = 1; i < 4; i++) {
                path.lineTo(points[2 * i], points[2 * i + 1]);
            }
            path.close();
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 4; i++) {
                // Handle radius is set in dp so handles keep their size on screen across
                // densities.
                canvas.drawCircle(points[2 * i], points[2 * i + 1], 12 * getResources().getDisplayMetrics().density, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Matrix viewToImage = new Matrix();
            imageToView.invert(viewToImage);
            float[] point = { event.getX(), event.getY() };
            viewToImage.mapPoints(point);
            // Clamped into the image so a dragged corner cannot leave it; the nearest-corner
            // search below uses the unclamped point.
            int x = Math.round(Math.max(0, Math.min(image.getWidth() - 1, point[0])));
            int y = Math.round(Math.max(0, Math.min(image.getHeight() - 1, point[1])));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // the nearest corner within reach of a finger is taken
                    float reach = 32 * getResources().getDisplayMetrics().density / scale();
                    dragged = -1;
                    for (int i = 0; i < 4; i++) {
                        double distance = Math.hypot(corners[i].x - point[0], corners[i].y - point[1]);
                        // Among the corners within reach, the closest wins, so overlapping reaches
                        // pick the nearer corner.
                        if (distance <= reach && (dragged < 0 || distance < Math.hypot(corners[dragged].x - point[0], corners[dragged].y - point[1]))) {
                            dragged = i;
                        }
                    }
                    // Returning false for a touch away from every corner declines the gesture, so
                    // no move events follow it.
                    return dragged >= 0;
                case MotionEvent.ACTION_MOVE:
                    if (dragged >= 0) {
                        corners[dragged].set(x, y);
                        invalidate();
                    }
                    return true;
                default:
                    // Up, cancel and any other action end the drag.
                    dragged = -1;
                    return true;
            }
        }
    }
}
