/*
 * Turns the raw rotation angles from Android's orientation listener into four coarse orientations
 * and reports each change to one optional listener. It remembers the last value, so the listener
 * fires only on real changes, and callers can poll it at any time. Readings arrive only after the
 * inherited enable method is called.
 */
package com.qualevik.dmds.managers;

import android.content.Context;
import android.view.OrientationEventListener;

import com.qualevik.dmds.models.DMDSOrientation;

public class OrientationManager extends OrientationEventListener {

	public interface OrientationListener {
		void onOrientationChange(DMDSOrientation orientation);
	}

	private DMDSOrientation currentOrientation;
	private OrientationListener orientationListener;

	public OrientationManager(Context context) {
		super(context);
	}

	public OrientationManager(Context context, int rate) {
		super(context, rate);
	}

	public OrientationManager(Context context, int rate, OrientationListener listener) {
		super(context, rate);
		setOrientationListener(listener);
	}

	public void setOrientationListener(OrientationListener listener) {
		this.orientationListener = listener;
	}

	/**
	 * @return the last orientation reported, unknown before the first reading
	 */
	public DMDSOrientation getCurrentOrientation() {
		return currentOrientation != null ? currentOrientation : DMDSOrientation.DMDS_ORIENTATION_UNKNOWN;
	}

	@Override
	public void onOrientationChanged(int angle) {
		// Skips readings where the device is too flat to judge, which keeps the last orientation.
		if (angle == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		}

		// Angles below 60 or above 300 stay portrait. Each boundary goes to the first range that
		// includes it, so 140 gives landscape left and 220 gives upside down.
		DMDSOrientation orientation = DMDSOrientation.DMDS_ORIENTATION_PORTRAIT;
		if (angle >= 60 && angle <= 140) {
			orientation =  DMDSOrientation.DMDS_ORIENTATION_LANDSCAPE_LEFT;
		} else if (angle >= 140 && angle <= 220) {
			orientation =  DMDSOrientation.DMDS_ORIENTATION_PORTRAIT_UPSIDE;
		} else if (angle >= 220 && angle <= 300) {
			orientation =  DMDSOrientation.DMDS_ORIENTATION_LANDSCAPE_RIGHT;
		}

		// The first known reading always fires, because the stored value starts as null.
		if (orientation != currentOrientation) {
			currentOrientation = orientation;
			if (this.orientationListener != null) {
				orientationListener.onOrientationChange(orientation);
			}
		}
	}
}
