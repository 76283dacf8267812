/*
 * Records keystroke timing and motion-sensor statistics for software-keyboard input in an
 * AppCompatEditText, in a BaseEditTextWatcher that a subclass creates. Construction registers the
 * field with BehavioTimings, builds the tracker and attaches it as a text watcher. Focus changes
 * start and stop sensor collection, and either show an overlay or, when isLegacyAndroid() holds,
 * bounce focus through another view with a delayed FocusRequester. Each timed key-up records the
 * time since the tracker's start and the sensor stats, then resets those stats.
 */
package com.landalio.mobilesdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import org.json.JSONArray;

abstract class BehavioAbstractAppCompatEditText extends AppCompatEditText {

    /**
     * Stays null until createTracker runs in init; setFieldName, clearText, getTrackingData and
     * onKeyUp all check for null.
     */
    protected BaseEditTextWatcher tracker;


    /**
     * fieldName is set before init because init calls createTracker, and BehavioAppCompatEditText
     * and BehavioAnonymousAppCompatEditText build their tracker from getFieldName(). The tracker's
     * key is therefore "defaultFieldName" until setFieldName is called.
     */
    public BehavioAbstractAppCompatEditText(Context context) {
        super(context);
        this.tracker = null;
        this.fieldName = "defaultFieldName";
        this.physicalKeyboard = true;
        init(context);
    }

    public BehavioAbstractAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tracker = null;
        this.fieldName = "defaultFieldName";
        this.physicalKeyboard = true;
        init(context);
    }

    public BehavioAbstractAppCompatEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.tracker = null;
        this.fieldName = "defaultFieldName";
        this.physicalKeyboard = true;
        init(context);
    }


    @Override // android.widget.TextView, android.view.View
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        // The overlay work runs before super. Regaining window focus with no overlay showing goes
        // through scheduleFocus, and losing window focus hides the overlay.
        if (BehavioTimings.monitoringEnabled) {
            getFieldName();

            if (hasWindowFocus) {

                if (!BehavioTimings.isOverlayShown()) {
                    // FOCUS_FORWARD is 2, the one direction for which scheduleFocus can take the
                    // focus-bounce path instead of showing the overlay.
                    int fakeDirection = View.FOCUS_FORWARD;
                    scheduleFocus(fakeDirection);
                }
            } else {
                BehavioTimings.hideOverlay();
            }
        }

        super.onWindowFocusChanged(hasWindowFocus);
    }


    @Override // android.widget.TextView, android.view.View
    protected final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        getFieldName();
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!BehavioTimings.monitoringEnabled) return;

        // Sensor collection starts when this field gains focus and stops when it loses focus, so
        // the stats onKeyUp reads were gathered while a field held focus.
        if (!focused) {
            BehavioTimings.hideOverlay();
            BehavioTimings.sensorCollector.stopCollecting();
        } else {
            BehavioTimings.registerAppCompatEditText(this, context);
            scheduleFocus(direction);
            BehavioTimings.sensorCollector.startCollecting();
        }
    }


    /**
     * Assigned only at the end of init, so it is null while init runs; init passes its parameter
     * straight to the registration call instead.
     */
    private Context context;

    private void init(Context context) {
        getFieldName();

        BehavioTimings.registerAppCompatEditText(this, context);

        createTracker();

        BehavioTimings.isGestureSupported();

        getFieldName();


        addTextChangedListener(this.tracker);
        this.context = context;
    }


    protected abstract void createTracker();


    protected abstract String getTrackerType();


    private String fieldName;


    public final void setFieldName(String name) {
        this.fieldName = name;

        if (this.tracker != null) {
            this.tracker.setKey(this.fieldName);
        }
    }


    public final String getFieldName() {
        return this.fieldName;
    }


    public final void clearText() {
        setText("");
        if (this.tracker != null) {
            this.tracker.reset();
        }
    }


    protected final JSONArray getTrackingData() {
        if (this.tracker != null) {
            return this.tracker.getEvents();
        }
        return null;
    }

    /**
     * Starts true, so key-up timing is skipped until onKeyPreIme has run once. Nothing sets it
     * back to true, so after that every key from a non-negative device id is timed.
     */
    private boolean physicalKeyboard = true;


    @Override // android.widget.TextView
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        getFieldName();
        this.physicalKeyboard = false;
        return super.onKeyPreIme(keyCode, event);
    }


    @Override // android.widget.TextView, android.view.KeyEvent.Callback
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        getFieldName();
        if (BehavioTimings.monitoringEnabled && event != null) {

            shouldSkipTiming(event);

            BehavioTimings.isGestureSupported();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override // android.widget.TextView, android.view.KeyEvent.Callback
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        getFieldName();
        if (BehavioTimings.monitoringEnabled && event != null) {

            BehavioTimings.isGestureSupported();

            boolean skip = shouldSkipTiming(event);
            if (!skip) {
                long now = System.currentTimeMillis();

                long eventTime = event != null ? event.getEventTime() : now;
                long start = this.tracker != null ? this.tracker.getStartTime() : eventTime;

                // Example: a tracker start of 10,000 ms and a current time of 10,450 ms give 450
                // ms. The event time only stands in for the start when there is no tracker, and
                // then nothing is recorded.
                long keyDownTime = now - start;

                if (this.tracker != null) {
                    int unicodeChar = event != null ? event.getUnicodeChar() : 0;
                    this.tracker.recordKeyEvent(1, unicodeChar, keyDownTime, -1.0d,
                            BehavioTimings.sensorCollector.linearAccelXStats, BehavioTimings.sensorCollector.linearAccelYStats, BehavioTimings.sensorCollector.linearAccelZStats,
                            BehavioTimings.sensorCollector.gyroXStats, BehavioTimings.sensorCollector.gyroYStats, BehavioTimings.sensorCollector.gyroZStats
                    );
                    // Resetting after each record makes the next key's sensor stats cover only
                    // readings taken since this key.
                    BehavioTimings.sensorCollector.resetAllStats();
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Device id -1, for instance, gives true even after onKeyPreIme has cleared physicalKeyboard.
     */
    private boolean shouldSkipTiming(KeyEvent event) {
        getFieldName();
        boolean skip = this.physicalKeyboard;
        if (event != null) {

            skip |= event.getDeviceId() < 0;
        }
        return skip;
    }

    @Override // android.widget.TextView
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        BehavioTimings.isGestureSupported();

        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        return inputConnection;
    }


    /**
     * Unless isLegacyAndroid() is true and direction is 2, only the overlay is shown. Otherwise a
     * view to hold focus briefly is chosen in this order: the result of findNextFocus, then the
     * stored custom view, then a new disabled TextView added under the overlay anchor. Nothing is
     * scheduled without an Activity context. If the anchor is not a ViewGroup, view stays null and
     * the requester only refocuses this field.
     */
    private void scheduleFocus(int direction) {
        getFieldName();

        boolean good = BehavioTimings.isLegacyAndroid() && direction == 2;

        if (!good) {
            BehavioTimings.showOverlay(this);
            return;
        }

        Context context = BehavioTimings.getContext();

        if (context != null && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            View view = BehavioTimings.findNextFocus(this);

            if (view == null || view == this) {
                view = BehavioTimings.getCustomView();

                if (view == null) {
                    View root = BehavioTimings.findOverlayAnchor(this);
                    if (root != null && (root instanceof ViewGroup)) {
                        Context ctx = getContext();
                        TextView fallback = new TextView(ctx);
                        fallback.setFocusable(true);
                        fallback.setFocusableInTouchMode(true);
                        fallback.setEnabled(false);
                        ((ViewGroup) root).addView(fallback, 0, 0);
                        view = fallback;
                        BehavioTimings.setCustomView(fallback);
                    }
                }
            }
            // The constructor starts the thread, so no reference is kept.
            new FocusRequester(activity, view);
        }
    }


    /**
     * The thread waits one second, then posts work to the UI thread. That runnable focuses the
     * other view, then refocuses this field with direction 130 (View.FOCUS_DOWN).
     */
    final class FocusRequester extends Thread {
        private final Activity activity;
        private final View view;

        public FocusRequester(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
            start();
        }

        @Override
        public final void run() {
            final FocusRequester requester = this;
            try {
                // An interrupt only ends the wait early; the focus work is still posted.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (requester.view != null) {
                        requester.view.requestFocus();
                    }
                    requester.getOuter().requestFocus(130);
                }
            });
        }

        final BehavioAbstractAppCompatEditText getOuter() {
            return BehavioAbstractAppCompatEditText.this;
        }
    }

}
