/*
 * A view group that hosts one SurfaceView and drives a CameraSource into it. start stores the
 * source and raises a pending-start flag, and startIfReady passes the source the surface holder
 * once the surface exists, or null before then. The flag stays raised until a call is made with a
 * real surface. SurfaceCallback tracks whether the surface exists and retries a pending start in
 * surfaceCreated. onLayout gives every child the size set by setWidthHeight, or this view's own
 * bounds where a set value is zero or less.
 */
package com.qualevik.daonlab.camera;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the preview of a CameraSource on a SurfaceView. start opens the camera at once and
 * shows its preview as soon as the surface exists; setWidthHeight sizes the surface.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView mSurfaceView;
    /**
     * Set by start; cleared by stop, or once the source has been started with an available
     * surface, so surfaceCreated can finish a start that came too early.
     */
    private boolean mStartRequested = false;
    /**
     * True only between surfaceCreated and surfaceDestroyed.
     */
    private boolean mSurfaceAvailable = false;
    private CameraSource mCameraSource;
    /**
     * Zero means no fixed size; onLayout then falls back to the view's bounds.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
        setLayoutTransition(new LayoutTransition());
    }

    public void start(CameraSource cameraSource) throws IOException {
        // A null source stops the current one before the field is overwritten, because after that
        // assignment stop could no longer reach it; the old source is stopped, not released.
        if (cameraSource == null) {
            stop();
        }
        mCameraSource = cameraSource;
        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        mStartRequested = false;
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceView.getHolder();
    }

    /**
     * Size of the preview surface; without one it fills this view.
     */
    public void setWidthHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
        requestLayout();
    }

    private void startIfReady() throws IOException {
        if (mStartRequested) {
            // Before the surface exists, the source is started with a null holder.
            mCameraSource.start(mSurfaceAvailable ? mSurfaceView.getHolder() : null);
            // Example: start arrives before the surface exists, so the flag stays true;
            // surfaceCreated then calls startIfReady, the source is started again with the holder,
            // and the flag drops to false.
            mStartRequested = !mSurfaceAvailable;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag changes; the camera source keeps running until stop is called.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Example: after setWidthHeight(640, 480) in a 1080x1920 view, the surface is laid out at
        // 640x480 from the top-left corner; with both values at 0 it fills 1080x1920.
        int width = mWidth > 0 ? mWidth : right - left;
        int height = mHeight > 0 ? mHeight : bottom - top;
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, width, height);
        }
    }
}
