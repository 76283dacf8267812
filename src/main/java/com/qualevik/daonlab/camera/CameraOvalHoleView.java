package com.qualevik.daonlab.camera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay over the camera preview: covers it with a background colour except for a face oval in
 * the middle. OVAL_HOLE (default) dims the preview and outlines the oval; OVAL_COLOR paints the
 * background in the colour set, without outline, so the screen lights the face. The oval
 * animation shrinks the oval while a video is recorded.
 */
public class CameraOvalHoleView extends View {
    public static final int OVAL_HOLE = 0;
    public static final int OVAL_COLOR = 1;

    /**
     * Black at alpha 150 of 255, about 59% opaque.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = Color.argb(150, 0, 0, 0);
    /** Oval width as a share of the view width, and its height over its width. */
    private static final float OVAL_WIDTH_RATIO = 0.7f;
    /**
     * Example: a 1080 pixel wide view gives an oval 756 wide and 982.8 tall.
     */
    private static final float OVAL_HEIGHT_RATIO = 1.3f;
    /** Oval size at the end of the animation, as a share of its normal size. */
    private static final float OVAL_ANIMATION_END_SCALE = 0.75f;

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mOval = new RectF();
    private int mOvalType = OVAL_HOLE;
    private float mOvalScale = 1f;
    private ValueAnimator mOvalAnimator;

    public CameraOvalHoleView(Context context) {
        this(context, null);
    }

    public CameraOvalHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundPaint.setColor(DEFAULT_BACKGROUND_COLOR);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        // A 4 dp outline, converted to pixels.
        mOutlinePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mOutlinePaint.setColor(Color.WHITE);
    }

    /**
     * Any value other than OVAL_HOLE draws no outline.
     */
    public void setOvalType(int ovalType) {
        mOvalType = ovalType;
        invalidate();
    }

    public void setOvalBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
    }

    public void resetOvalBackgroundColor() {
        setOvalBackgroundColor(DEFAULT_BACKGROUND_COLOR);
    }

    /**
     * Shrinks the oval to OVAL_ANIMATION_END_SCALE over the given milliseconds.
     */
    public void startOvalAnimation(long duration) {
        // Cancels a running animation first, so its listener no longer changes the scale, and the
        // new one starts from full size.
        stopOvalAnimation();
        mOvalAnimator = ValueAnimator.ofFloat(1f, OVAL_ANIMATION_END_SCALE);
        mOvalAnimator.setDuration(duration);
        // The scale runs from 1 down to 0.75. On a 1080 wide view the oval goes from 756 to 567
        // wide. It stays small after the end until stopOvalAnimation.
        mOvalAnimator.addUpdateListener(animation -> {
            mOvalScale = (float) animation.getAnimatedValue();
            invalidate();
        });
        mOvalAnimator.start();
    }

    /**
     * Stops the animation and brings the oval back to its normal size.
     */
    public void stopOvalAnimation() {
        if (mOvalAnimator != null) {
            mOvalAnimator.cancel();
            mOvalAnimator = null;
        }
        mOvalScale = 1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ovalWidth = getWidth() * OVAL_WIDTH_RATIO * mOvalScale;
        float ovalHeight = ovalWidth * OVAL_HEIGHT_RATIO;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        mOval.set(centerX - ovalWidth / 2, centerY - ovalHeight / 2, centerX + ovalWidth / 2, centerY + ovalHeight / 2);
        mPath.reset();
        mPath.addOval(mOval, Path.Direction.CW);
        // INVERSE_WINDING fills everything outside the oval, leaving the oval clear over the
        // preview.
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mPath, mBackgroundPaint);
        if (mOvalType == OVAL_HOLE) {
            canvas.drawOval(mOval, mOutlinePaint);
        }
    }
}
