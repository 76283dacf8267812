/*
 * A plain view that reports each touch outside it as a touch-down timing with the event's
 * pressure, then leaves every event to standard View handling.
 */
package com.landalio.mobilesdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

final class PressureTouchView extends View {
	public PressureTouchView(Context context) {
		super(context);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();

		// Touch outside the view
		if (action == MotionEvent.ACTION_OUTSIDE) {

			float pressure = event.getPressure();

			BehavioTimings.recordTouchDown(this.getContext(), System.currentTimeMillis(), pressure);
			}

		return super.onTouchEvent(event);
	}
}
