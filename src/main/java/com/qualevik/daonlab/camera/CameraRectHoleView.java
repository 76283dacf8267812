package com.qualevik.daonlab.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay over the camera preview: dims it except for a document rectangle in the middle, of the
 * document's aspect ratio, as large as fits in RECT_FILL_RATIO of the preview. In
 * CAMERA_RECT_LANDSCAPE the document is held sideways, so the rectangle stands upright on the
 * screen. The rectangle's points are in preview pixels.
 */
public class CameraRectHoleView extends View {
    public static final int CAMERA_RECT_PORTRAIT = 0;
    public static final int CAMERA_RECT_LANDSCAPE = 1;

    /**
     * Black at alpha 150 of 255, about 59% opaque.
     */
    private static final int BACKGROUND_COLOR = Color.argb(150, 0, 0, 0);
    /** Largest share of the preview width and height the rectangle takes. */
    private static final float RECT_FILL_RATIO = 0.9f;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /** Document width over height. */
    private float mAspectRatio = 1f;
    private int mOrientation = CAMERA_RECT_PORTRAIT;
    /**
     * Zero until a size is known, which makes the rectangle empty at 0, 0.
     */
    private int mPreviewW = 0;
    private int mPreviewH = 0;
    private int mRectLeft, mRectTop, mRectRight, mRectBottom;

    public CameraRectHoleView(Context context) {
        this(context, null);
    }

    public CameraRectHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setColor(BACKGROUND_COLOR);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mOutlinePaint.setColor(Color.WHITE);
    }

    /**
     * @param aspectRatio document width divided by height
     * @param orientation CAMERA_RECT_PORTRAIT or CAMERA_RECT_LANDSCAPE
     */
    public void setAspectRatioAndOrientation(float aspectRatio, int orientation) {
        mAspectRatio = aspectRatio;
        mOrientation = orientation;
        updateRect();
    }

    /**
     * Size of the preview the rectangle lies on; the view's own size until set.
     */
    public void setCameraPreviewWidthHeight(int width, int height) {
        mPreviewW = width;
        mPreviewH = height;
        updateRect();
    }

    public int getCameraPreviewW() {
        return mPreviewW;
    }

    public int getCameraPreviewH() {
        return mPreviewH;
    }

    public int getLeftPoint() {
        return mRectLeft;
    }

    public int getTopPoint() {
        return mRectTop;
    }

    public int getRightPoint() {
        return mRectRight;
    }

    public int getBottomPoint() {
        return mRectBottom;
    }

    private void updateRect() {
        // In landscape the ratio is inverted: a 1.5 document gives an upright rectangle of width
        // over height 0.667.
        float ratio = mOrientation == CAMERA_RECT_LANDSCAPE ? 1f / mAspectRatio : mAspectRatio;
        // Example: a 1080 by 1920 preview with ratio 1.5 gives width 972 and height 648. The
        // rectangle is 54, 636, 1026, 1284. In landscape the height is 1458, so top 231 and bottom
        // 1689.
        float width = mPreviewW * RECT_FILL_RATIO;
        float height = width / ratio;
        // Too tall for the preview: the height is capped and the width follows from the ratio.
        if (height > mPreviewH * RECT_FILL_RATIO) {
            height = mPreviewH * RECT_FILL_RATIO;
            width = height * ratio;
        }
        mRectLeft = Math.round((mPreviewW - width) / 2);
        mRectTop = Math.round((mPreviewH - height) / 2);
        mRectRight = Math.round((mPreviewW + width) / 2);
        mRectBottom = Math.round((mPreviewH + height) / 2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change overwrites a preview size set before, so the rectangle follows the
        // view.
        setCameraPreviewWidthHeight(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // The points are drawn as view pixels. They match the screen while the preview size equals
        // the view size.
        mPath.addRect(mRectLeft, mRectTop, mRectRight, mRectBottom, Path.Direction.CW);
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mPath, mBackgroundPaint);
        canvas.drawRect(mRectLeft, mRectTop, mRectRight, mRectBottom, mOutlinePaint);
    }
}
