package com.qualevik.dmds.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevik.dmds.R;
import com.qualevik.dmds.models.DMDSDefaultUiOptions;
import com.qualevik.dmds.models.DMDSOrientation;
import com.qualevik.dmds.models.DMDSQuadrangle;
import com.qualevik.dmds.models.ScanProgress;
import com.qualevik.dmds.utils.DMDSUtilities;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.view.recognition.RecognizerView;

/**
 * Draws the default scanning overlay over the camera view: a guide frame, the detected document
 * outline, hints, the scanned image, and the cancel and torch buttons. The public methods are what
 * the scan view drives, from any thread; each hands its drawing, on the UI thread, to a protected
 * step that a subclass may replace.
 */
public class BaseViewManager implements OrientationManager.OrientationListener {

    /** Width over height of an ID card, the shape of the guide frame. */
    private static final float CARD_ASPECT = 85.6f / 53.98f;

    protected View view;
    protected RecognizerView recognizerView;
    protected int width;
    protected int height;
    protected OrientationManager orientationManager;

    private DMDSDefaultUiOptions uiOptions = new DMDSDefaultUiOptions();
    private float frameRatio;
    private boolean lockScanningAspect;
    private Orientation sizeOrientation;
    private boolean torchOn = false;
    private FrameLayout overlay;
    private OverlayView overlayView;
    private TextView messageView;
    private ImageView resultView;
    private ImageButton torchButton;
    private Button cancelButton;
    private MediaActionSound sound;
    /**
     * Bound to the main looper, so posted tasks run on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * @param view the scan view the overlay belongs to
     * @param recognizerView the camera view the overlay is drawn over
     */
    public BaseViewManager(View view, RecognizerView recognizerView) {
        this.view = view;
        this.recognizerView = recognizerView;
        // Without a view there is no orientation manager, and onResume and onPause do nothing.
        if (view != null) {
            orientationManager = new OrientationManager(view.getContext(), SensorManager.SENSOR_DELAY_NORMAL, this);
        }
    }

    /**
     * Builds the overlay and puts it over the camera view.
     */
    public void initialize() {
        Context context = view.getContext();
        overlay = new FrameLayout(context);
        overlayView = new OverlayView(context);
        // Children are drawn in the order added. The outline is at the bottom, the scanned image
        // over it, then the message and buttons on top.
        overlay.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        resultView = new ImageView(context);
        resultView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until setPreviewImage gets an image.
        resultView.setVisibility(View.INVISIBLE);
        overlay.addView(resultView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        // Black at alpha 0x99, about 60 percent, behind the white text.
        messageView.setBackgroundColor(0x99000000);
        messageView.setGravity(Gravity.CENTER);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        overlay.addView(messageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through the activity's back handling, just as the back key does.
                Activity activity = DMDSUtilities.getActivity(view.getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        overlay.addView(cancelButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        torchButton = new ImageButton(context);
        torchButton.setImageResource(com.microblink.library.R.drawable.lightoff);
        torchButton.setBackgroundColor(Color.TRANSPARENT);
        // Stays hidden until setTorchVisibility shows it.
        torchButton.setVisibility(View.GONE);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // torchOn changes only after the camera reports success. A failed switch is tried
                // the same way next time.
                final boolean on = !torchOn;
                recognizerView.setTorchState(on, new SuccessCallback() {
                    @Override
                    public void onOperationDone(final boolean success) {
                        // The callback may come on another thread, so the icon is changed on the
                        // button's UI thread.
                        torchButton.post(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    torchOn = on;
                                    torchButton.setImageResource(on ? com.microblink.library.R.drawable.lighton : com.microblink.library.R.drawable.lightoff);
                                }
                            }
                        });
                    }
                });
            }
        });
        overlay.addView(torchButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        recognizerView.addChildView(overlay, false);
        // Released and cleared in onDestroy.
        sound = new MediaActionSound();
    }

    /**
     * @param uiOptions which parts of the overlay to show
     */
    public void setUiOptions(DMDSDefaultUiOptions uiOptions) {
        // Null keeps the current options but still applies them again.
        if (uiOptions != null) {
            this.uiOptions = uiOptions;
        }
        // Before initialize nothing is applied. The options are still kept, and the other methods
        // read them.
        applyUiOptions(this.uiOptions);
    }

    /**
     * @param frameRatio margin of the guide frame on each side, as a share of the overlay's width
     */
    public void setFrameRatio(float frameRatio) {
        // With 0.1 on a 1080 px wide overlay, the frame is 1080 × 0.8 = 864 px wide and 864 /
        // 1.586 ≈ 545 px tall.
        this.frameRatio = frameRatio;
        // Uses postInvalidate, since this may be called off the UI thread.
        if (overlayView != null) overlayView.postInvalidate();
    }

    public void setScanProgress(ScanProgress progress) {
        onUiThread(() -> updateProgress(progress));
    }

    /**
     * @param image the scanned document to show, null to hide it
     */
    public void setResultImage(Bitmap image) {
        onUiThread(() -> setPreviewImage(image));
    }

    public void start() {
        // onStart runs before onResume, and release calls onPause before onDestroy, as in an
        // activity's lifecycle.
        onStart();
        onResume();
    }

    /**
     * Scanning starts over: the outline, image and flash of the last scan go.
     */
    public void restart() {
        onUiThread(() -> {
            // Undoes any flash still fading from the last scan.
            setAlpha(1f);
            setPreviewImage(null);
            showQuadrangle(null, false);
            if (overlayView != null) overlayView.setVisibility(View.VISIBLE);
            // IN_PROGRESS brings the guide frame back.
            updateProgress(ScanProgress.IN_PROGRESS);
        });
    }

    /**
     * The document is taken: the outline is no longer drawn.
     */
    public void finishScan() {
        onUiThread(() -> {
            showQuadrangle(null, false);
            // Hides the guide frame as well as the outline, until restart.
            if (overlayView != null) overlayView.setVisibility(View.INVISIBLE);
        });
    }

    public void release() {
        onPause();
        onDestroy();
    }

    /**
     * @param message text of the error
     * @param animated true to fade the message in
     */
    public void showErrorMessage(String message, boolean animated) {
        onUiThread(() -> {
            if (animated) showAnimatedMessage(message, false);
            else showMessage(message);
        });
    }

    /**
     * @param quadrangle detected outline in overlay coordinates
     * @param mrz true when the machine readable zone was found too, which marks the outline good
     */
    public void drawDetection(DMDSQuadrangle quadrangle, boolean mrz) {
        onUiThread(() -> showQuadrangle(quadrangle, mrz));
    }

    public void clearDetection() {
        onUiThread(() -> showQuadrangle(null, false));
    }

    public void setDetectionVisibility(int visibility) {
        onUiThread(() -> {
            if (overlayView != null) overlayView.setVisibility(visibility);
        });
    }

    /**
     * The torch button shows only when the options allow it.
     */
    public void setTorchVisibility(int visibility) {
        onUiThread(() -> {
            if (torchButton != null) torchButton.setVisibility(uiOptions.isShowTorchButton() ? visibility : View.GONE);
        });
    }

    /**
     * @param lockScanningAspect true to keep the guide frame in its portrait shape
     * @param orientation orientation the new size belongs to
     */
    public void resize(int width, int height, boolean lockScanningAspect, Orientation orientation) {
        this.lockScanningAspect = lockScanningAspect;
        // The first resize never counts as an orientation change, since no orientation is stored
        // before it.
        boolean orientationChange = sizeOrientation != null && sizeOrientation != orientation;
        sizeOrientation = orientation;
        updateSize(width, height, orientationChange, orientation);
    }

    public int getViewWidth() {
        return width;
    }

    public int getViewHeight() {
        return height;
    }

    /**
     * @return the overlay drawn over the camera view
     */
    public View getView() {
        return overlay;
    }

    /**
     * Runs the task now on the UI thread, or posts it there from any other thread.
     */
    private void onUiThread(Runnable task) {
        // On the main thread the task runs at once, so it keeps its order with the caller's own
        // steps.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else uiHandler.post(task);
    }

    @Override
    public void onOrientationChange(DMDSOrientation orientation) {
        // The overlay views turn by these degrees; portrait and any other value set 0.
        switch (orientation) {
            case DMDS_ORIENTATION_LANDSCAPE_LEFT:
                setOrientation(270);
                break;
            case DMDS_ORIENTATION_PORTRAIT_UPSIDE:
                setOrientation(180);
                break;
            case DMDS_ORIENTATION_LANDSCAPE_RIGHT:
                setOrientation(90);
                break;
            default:
                setOrientation(0);
                break;
        }
    }

    /**
     * @param alpha opacity of the whole overlay
     */
    public void setAlpha(float alpha) {
        // Changes the view on the calling thread, so call it on the UI thread.
        if (overlay != null) overlay.setAlpha(alpha);
    }

    /**
     * @param messageId string resource of the hint to show
     */
    public void setMessageId(int messageId) {
        // showMessage posts itself, so this may be called from any thread.
        showMessage(view.getContext().getString(messageId));
    }

    /**
     * Turns the hint and buttons to read upright in the device orientation.
     * @param to clockwise rotation in degrees
     */
    public void setOrientation(int to) {
        // The three views are created together in initialize, so this one check covers all of
        // them. This runs on the calling thread.
        if (messageView == null) return;
        messageView.setRotation(to);
        cancelButton.setRotation(to);
        torchButton.setRotation(to);
    }

    /**
     * Keeps the overlay size, which detected outlines are mapped into.
     */
    public void updateSize(int width, int height, boolean isOrientationChange, Orientation orientation) {
        // The size is kept even before initialize; getViewWidth and getViewHeight return it.
        this.width = width;
        this.height = height;
        if (overlayView != null) overlayView.invalidate();
    }

    public void setPreviewImage(Bitmap previewImage) {
        if (resultView == null) return;
        resultView.setImageBitmap(previewImage);
        // The bitmap is set even when the options hide it. It shows only when present and when
        // visual feedback is on.
        resultView.setVisibility(previewImage != null && uiOptions.isShowScanCompleteVisualFeedback() ? View.VISIBLE : View.INVISIBLE);
    }

    public void applyUiOptions(DMDSDefaultUiOptions uiOptions) {
        // overlay is set only once initialize has built all the views.
        if (overlay == null) return;
        cancelButton.setVisibility(uiOptions.isShowCancelButton() ? View.VISIBLE : View.GONE);
        // Turning the option on does not show the button; setTorchVisibility does that.
        if (!uiOptions.isShowTorchButton()) torchButton.setVisibility(View.GONE);
        messageView.setVisibility(uiOptions.isShowScanningFeedback() ? View.VISIBLE : View.GONE);
        overlayView.invalidate();
    }

    /**
     * @param quadrangle outline to draw, null to draw only the guide frame
     * @param validQuadrangle true to draw the outline as a good one
     */
    public void showQuadrangle(DMDSQuadrangle quadrangle, boolean validQuadrangle) {
        if (overlayView == null) return;
        // With scanning feedback off no outline is drawn, but the valid flag is still stored.
        overlayView.quadrangle = uiOptions.isShowScanningFeedback() ? quadrangle : null;
        overlayView.valid = validQuadrangle;
        overlayView.invalidate();
    }

    /**
     * Scanned: the overlay flashes and the shutter sounds when the options ask for it. Done: the
     * outline and guide frame go.
     */
    public void updateProgress(ScanProgress progress) {
        if (overlayView == null) return;
        // The guide frame shows only while scanning is IN_PROGRESS.
        overlayView.showFrame = progress == ScanProgress.IN_PROGRESS;
        overlayView.invalidate();
        if (progress == ScanProgress.SCANNED && uiOptions.isPlayScanCompleteVisualAudioFeedback()) {
            if (sound != null) sound.play(MediaActionSound.SHUTTER_CLICK);
            // Flash: the overlay drops to 30 percent opacity and returns to full over 300 ms.
            overlay.setAlpha(0.3f);
            overlay.animate().alpha(1f).setDuration(300).start();
        }
    }

    public void showMessage(String message) {
        onUiThread(() -> {
            if (messageView == null) return;
            // Stops a running fade and resets the red or green left by an animated message.
            messageView.animate().cancel();
            messageView.setAlpha(1f);
            messageView.setTextColor(Color.WHITE);
            messageView.setText(message);
        });
    }

    /**
     * @param goodNews true to show the message in green, false in red
     */
    public void showAnimatedMessage(String message, boolean goodNews) {
        // Unlike showMessage, this changes the view on the calling thread.
        if (messageView == null) return;
        messageView.setText(message);
        messageView.setTextColor(goodNews ? Color.GREEN : Color.RED);
        // Fades in from transparent over 300 ms.
        messageView.setAlpha(0f);
        messageView.animate().alpha(1f).setDuration(300).start();
    }

    public void onStart() {
        if (overlay != null) overlay.setVisibility(View.VISIBLE);
    }

    public void onResume() {
        if (orientationManager != null) orientationManager.enable();
    }

    public void onPause() {
        if (orientationManager != null) orientationManager.disable();
    }

    public void onDestroy() {
        if (sound != null) {
            sound.release();
            sound = null;
        }
        // Takes the overlay off the camera view it was added to.
        if (overlay != null && overlay.getParent() != null) {
            ((android.view.ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

    /**
     * Draws the guide frame while scanning and the detected outline, white until it is good and
     * green after.
     */
    private class OverlayView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private DMDSQuadrangle quadrangle;
        private boolean valid;
        /**
         * The frame shows from the start until updateProgress reports another state.
         */
        private boolean showFrame = true;

        OverlayView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (showFrame) {
                // a locked aspect keeps the frame as it stands in portrait when the screen turns
                boolean portraitFrame = lockScanningAspect && getWidth() > getHeight();
                // Locked on a 1920x1080 view with a ratio of 0.1: 1080 × 0.8 = 864 and 864 / 1.586
                // ≈ 545. After the swap the frame is 545 wide and 864 tall.
                float frameWidth = (portraitFrame ? getHeight() : getWidth()) * (1 - 2 * frameRatio);
                float frameHeight = frameWidth / CARD_ASPECT;
                if (portraitFrame) {
                    float swap = frameWidth;
                    frameWidth = frameHeight;
                    frameHeight = swap;
                }
                float left = (getWidth() - frameWidth) / 2;
                float top = (getHeight() - frameHeight) / 2;
                paint.setColor(Color.LTGRAY);
                canvas.drawRect(new RectF(left, top, left + frameWidth, top + frameHeight), paint);
            }
            if (quadrangle != null) {
                Path path = new Path();
                // Corners are drawn as given, in overlay pixels.
                path.moveTo(quadrangle.getUpperLeft().x, quadrangle.getUpperLeft().y);
                path.lineTo(quadrangle.getUpperRight().x, quadrangle.getUpperRight().y);
                path.lineTo(quadrangle.getLowerRight().x, quadrangle.getLowerRight().y);
                path.lineTo(quadrangle.getLowerLeft().x, quadrangle.getLowerLeft().y);
                path.close();
                paint.setColor(valid ? Color.GREEN : Color.WHITE);
                canvas.drawPath(path, paint);
            }
        }
    }
}
