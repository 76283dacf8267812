/*
 * A view group that places no children and handles touches itself, reporting each touch outside
 * its bounds as a touch-down timing with that event's pressure.
 */
package com.landalio.mobilesdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

class CustomViewGroup extends ViewGroup {

	public CustomViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// Touch outside the view
		if (action == MotionEvent.ACTION_OUTSIDE) {
			event.getEventTime();
			float pressure = event.getPressure();
			event.getAction();
			event.getEventTime();
			// The timestamp is wall-clock time when the event is handled, not the event's own
			// uptime-based time.
			BehavioTimings.recordTouchDown(this.getContext(), System.currentTimeMillis(), pressure);
		}
		// Returning true marks every event as handled, outside touches or not.
		return true;
	}
}
