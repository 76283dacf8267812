/*
 * Collects behavioural timing data for text fields and motion sensors and turns it into one JSON
 * string. startCollection attaches a context and registers the listener of the nested
 * SensorCollector for linear acceleration (or raw accelerometer) and for gyroscope (or a rotation
 * rate estimated from magnetometer plus accelerometer); while collecting is on, the listener feeds
 * absolute sensor values into Statistics objects. A screen overlay watches touches, and
 * recordTouchDown hands the per-touch sensor sets to the static sensorStats fields and starts
 * fresh ones. EditTexts register per context in a weak map, and getTimingsAsJSONString walks every
 * registry to build header, field, custom and page entries. All state is static and shared by
 * every caller in the process.
 */
package com.landalio.mobilesdk;

import android.app.Activity;
import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landalio.mobilesdk.format.FilteredValues;
import com.landalio.mobilesdk.format.HeaderArrayValues;
import com.landalio.mobilesdk.utils.Statistics;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BehavioTimings {

    public static final String VERSION = "1.9.2.5";
    public static final String FIELD_TYPE_TEXT_ALPHANUM = "f";
    public static final String FIELD_TYPE_ANONYMOUS_TEXT_ALPHANUM = "fa";
	/**
	 * EditTexts registered per context. Keys are held weakly, so an entry disappears once its
	 * context is otherwise unreachable. getContextEntry adds under the map's own lock, and
	 * clearAll edits it under contextLock.
	 */
	private static WeakHashMap<Context, EditTextRegistry> contextEntries = new WeakHashMap<Context, EditTextRegistry>();
	/**
	 * Caller-supplied arrays, appended as they are after the field entries in
	 * getTimingsAsJSONString. destroy on the attached context clears them, and so does
	 * clearAllCustomArrayTimings.
	 */
	private static ArrayList<CustomArrayTiming> customArrayTimings = new ArrayList<CustomArrayTiming>();
	private static final Object contextLock = new Object();
	/**
	 * Snapshots set by recordTouchDown. A to C hold the X, Y and Z linear-acceleration sets and D
	 * to F the X, Y and Z rotation sets that were gathered since the previous touch-down or reset.
	 */
	protected static Statistics sensorStatsA = new Statistics();
	protected static Statistics sensorStatsB = new Statistics();
	protected static Statistics sensorStatsC = new Statistics();
	protected static Statistics sensorStatsD = new Statistics();
	protected static Statistics sensorStatsE = new Statistics();
	protected static Statistics sensorStatsF = new Statistics();
	/**
	 * Shared header object holding model and version. addToVersionObject adds keys to it, and
	 * clearCustomHeaderVariables rebuilds it with only the two standard keys.
	 */
	private static JSONObject versionObject = createVersionObject();
	protected static HashSet<String> removedFeatures = new HashSet<String>();
	/**
	 * Optional page name per context, used for the trailing window entry. Keys are weak, as in
	 * contextEntries.
	 */
	private static WeakHashMap<Context, String> pageNames = new WeakHashMap<Context, String>();
	/**
	 * -1 means no touch-down is recorded. resetLastDown writes -1 to both this and the pressure.
	 */
	private static long lastDownTime = -1;
	private static double lastDownPressure = -1;
	/**
	 * Set by showOverlay. hideOverlay and stopCollection read these to remove the window, and
	 * resetState drops both references.
	 */
	private static WindowManager windowManager = null;
	private static View overlayView = null;
    /**
     * The attached context. While it is null, getTimingsAsJSONString returns null and
     * stopCollection does nothing.
     */
    static Context currentContext = null;
	/**
	 * Guards overlayShown and the adding and removing of the overlay window.
	 */
	private static final Object overlayLock = new Object();
	private static View customView = null;
	/**
	 * showOverlay sets this as soon as it tries to add a window, so repeated calls never stack a
	 * second overlay.
	 */
	private static boolean overlayShown = false;
	private static boolean overlayDisabled = false;
	/**
	 * attachContext sets these when neither the primary sensor nor its fallback could be
	 * registered. getTimingsAsJSONString reports them under the "ms" key of the header.
	 */
	protected static boolean accelerometerUnavailable = false;
	protected static boolean gyroscopeUnavailable = false;
	/**
	 * Chooses numeric codes instead of strings for the missing-sensor list, and is passed on to
	 * the filtered-values formatting.
	 */
	protected static boolean compactSensorFormat = false;
	protected static boolean monitoringEnabled = true;
	/**
	 * Read at each showOverlay call. True gives a touchable gesture overlay over the anchor view;
	 * false gives a 1x1 untouchable PressureTouchView.
	 */
	private static boolean useGestureListener = true;
	
	protected static final SensorCollector sensorCollector = new SensorCollector();

	/**
	 * Keeps two parallel Statistics sets per axis. Each sample goes to both the plain set and the
	 * Smoothed set, but the sets are replaced at different times. As a result the Smoothed set
	 * covers the span since the last touch-down, and the plain set covers the span since the last
	 * resetAccelStats, startCollecting or resetAllStats.
	 */
	public static final class SensorCollector {
		protected Statistics linearAccelXStats = new Statistics();
		protected Statistics linearAccelXSmoothedStats = new Statistics();
		protected Statistics gyroXStats = new Statistics();
		protected Statistics gyroXSmoothedStats = new Statistics();
		protected Statistics linearAccelYStats = new Statistics();
		protected Statistics linearAccelYSmoothedStats = new Statistics();
		protected Statistics gyroYStats = new Statistics();
		protected Statistics gyroYSmoothedStats = new Statistics();
		protected Statistics linearAccelZStats = new Statistics();
		protected Statistics linearAccelZSmoothedStats = new Statistics();
		protected Statistics gyroZStats = new Statistics();
		protected Statistics gyroZSmoothedStats = new Statistics();
		/**
		 * Running half-old, half-new blends of magnetometer and accelerometer readings. They are
		 * updated and used only when magneticReady is set.
		 */
		private float[] magneticField;
		private float[] gravityVector;
		/**
		 * The previous 20-slot average of the derived angular rate. The next average minus this
		 * value gives the delta that is recorded.
		 */
		private float[] smoothedAccel;
		/**
		 * accelWindow holds up to 19 previous derived angular-rate vectors, and deltaWindow holds
		 * up to 19 previous deltas.
		 */
		private Queue<float[]> accelWindow;
		private Queue<float[]> deltaWindow;
		/**
		 * Nanosecond timestamp of the last accelerometer event used for the rotation derivation.
		 */
		private long lastTimestamp;
		/**
		 * Set by attachContext when no gyroscope could be registered but both magnetometer and
		 * accelerometer could.
		 */
		private boolean magneticReady = false;
		/**
		 * Set when linear acceleration is missing and raw accelerometer readings must have gravity
		 * filtered out here.
		 */
		private boolean accelFallback = false;
		/**
		 * While this is false, every sensor event is ignored. startCollecting sets it;
		 * stopCollecting, stopCollection and destroy clear it.
		 */
		private boolean collecting = false;

		protected SensorCollector() {
			magneticField = new float[3];
			gravityVector = new float[3];
			smoothedAccel = new float[] { 0, 0, 0 };
			accelWindow = new LinkedList<float[]>();
			deltaWindow = new LinkedList<float[]>();
		}

		/**
		 * A single listener is registered for every sensor type and dispatches on the type of each
		 * event.
		 */
		private final SensorEventListener sensorListener = new SensorEventListener() {
			// Low-pass estimate of gravity, used only on the accelerometer fallback path.
			private float[] lowPassAccel = { 0, 0, 0 };

			@Override
			public final void onSensorChanged(SensorEvent event) {
				if (!collecting)
					return;
				// Each axis value goes into both the plain and the Smoothed set of that axis.
				if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
					addSample(event.values[0], gyroXStats);
					addSample(event.values[0], gyroXSmoothedStats);
					addSample(event.values[1], gyroYStats);
					addSample(event.values[1], gyroYSmoothedStats);
					addSample(event.values[2], gyroZStats);
					addSample(event.values[2], gyroZSmoothedStats);
				} else if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
					addSample(event.values[0], linearAccelXStats);
					addSample(event.values[0], linearAccelXSmoothedStats);
					addSample(event.values[1], linearAccelYStats);
					addSample(event.values[1], linearAccelYSmoothedStats);
					addSample(event.values[2], linearAccelZStats);
					addSample(event.values[2], linearAccelZSmoothedStats);
				} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					if (accelFallback) {
						// Low-pass filter weighting the old estimate by 0.8. Starting from 0 with
						// a steady reading of 10, the estimate becomes 2 and then 3.6, so the
						// recorded samples are 8 and then 6.4. The samples shrink towards zero as
						// the estimate settles on the gravity component.
						lowPassAccel[0] = 0.8f * lowPassAccel[0] + (float) ((1.0f - 0.8f) * (double) event.values[0]);
						addSample(event.values[0] - lowPassAccel[0], linearAccelXStats);
						addSample(event.values[0] - lowPassAccel[0], linearAccelXSmoothedStats);
						lowPassAccel[1] = 0.8f * lowPassAccel[1] + (float) ((1.0f - 0.8f) * (double) event.values[1]);
						addSample(event.values[1] - lowPassAccel[1], linearAccelYStats);
						addSample(event.values[1] - lowPassAccel[1], linearAccelYSmoothedStats);
						lowPassAccel[2] = 0.8f * lowPassAccel[2] + (float) ((1.0f - 0.8f) * (double) event.values[2]);
						addSample(event.values[2] - lowPassAccel[2], linearAccelZStats);
						addSample(event.values[2] - lowPassAccel[2], linearAccelZSmoothedStats);
					}
					// Without a gyroscope, accelerometer events drive an angular-rate estimate
					// from the orientation given by gravity and magnetic field. A NaN on any axis
					// skips the event, so NaN never enters the blended vectors.
					if (magneticReady) {
						if (!Float.isNaN(event.values[0]) && !Float.isNaN(event.values[1]) && !Float.isNaN(event.values[2])) {
							// Half-old, half-new blend: an old value of 0 and a reading of 9.8
							// give 4.9.
							gravityVector = new float[] { 0.5f * gravityVector[0] + 0.5f * event.values[0], 0.5f * gravityVector[1] + 0.5f * event.values[1], 0.5f * gravityVector[2] + 0.5f * event.values[2] };
							// Nanoseconds are converted to seconds: a gap of 20,000,000 ns gives
							// 0.02 s.
							float timeSec = (event.timestamp - lastTimestamp) * 1e-9f;
							// Stays zero when getRotationMatrix fails, so zeros are recorded for
							// that event.
							float[] gyroVal = { 0.0f, 0.0f, 0.0f };
							lastTimestamp = event.timestamp;
							float[] vRotMatrixT = new float[9];
							// Derive an angular rate from the change of the rotation matrix
							if (SensorManager.getRotationMatrix(vRotMatrixT, null, gravityVector, magneticField)) {
								float[] rotationVector = new float[4];
								// Converts the rotation matrix to a quaternion. The scalar part w
								// is half the square root of one plus the trace, so the identity
								// matrix (trace 3) gives w = 1.
								rotationVector[3] = 0.5f * (float) Math.sqrt(1.0f + vRotMatrixT[0] + vRotMatrixT[4] + vRotMatrixT[8]);
								float w = rotationVector[3];
								// The vector part comes from differences of the off-diagonal
								// entries, each scaled by 1/(4w).
								rotationVector[0] = ((0.25f * (1.0f / w)) * (vRotMatrixT[7] - vRotMatrixT[5]));
								rotationVector[1] = ((0.25f * (1.0f / w)) * (vRotMatrixT[2] - vRotMatrixT[6]));
								rotationVector[2] = ((0.25f * (1.0f / w)) * (vRotMatrixT[3] - vRotMatrixT[1]));
								// w equals the cosine of half the rotation angle, so theta is half
								// the angle and the rate is 2 × theta divided by the interval. For
								// example, theta 0.01 over 0.02 s gives 1 rad/s.
								float theta = (float) Math.acos(w);
								float thetaPerTime = (theta / timeSec) * 2.0f;
								float sinTheta = (float) Math.sin(theta);
								// Dividing by sin(theta) turns the vector part into the unit
								// rotation axis, which is then scaled by the rate to give per-axis
								// rates.
								float x = rotationVector[0] / sinTheta;
								float y = rotationVector[1] / sinTheta;
								float z = rotationVector[2] / sinTheta;
								gyroVal[0] = x * thetaPerTime;
								gyroVal[1] = y * thetaPerTime;
								gyroVal[2] = z * thetaPerTime;
								// Averages the current rate with the up to 19 stored rates, always
								// dividing by 20. Until the window fills, the result is scaled
								// down: after 5 events it is their sum over 20.
								float[] avgAccel = { gyroVal[0] / 20.0f, gyroVal[1] / 20.0f, gyroVal[2] / 20.0f };
								for (float[] values : accelWindow) {
									avgAccel[0] = avgAccel[0] + values[0] / 20.0f;
									avgAccel[1] = avgAccel[1] + values[1] / 20.0f;
									avgAccel[2] = avgAccel[2] + values[2] / 20.0f;
								}
								// The current vector is added only after averaging, so it is
								// counted once. The window is then trimmed back to 19 entries.
								accelWindow.add(new float[] { gyroVal[0], gyroVal[1], gyroVal[2] });
								if (accelWindow.size() > 19)
									accelWindow.remove();
								// Change of the averaged rate since the previous event. The
								// recorded value is again a 20-slot average of these deltas, so
								// the statistics receive the smoothed change in angular rate
								// rather than the rate itself.
								float[] deltas = { avgAccel[0] - smoothedAccel[0], avgAccel[1] - smoothedAccel[1], avgAccel[2] - smoothedAccel[2] };
								smoothedAccel = new float[] { avgAccel[0], avgAccel[1], avgAccel[2] };
								gyroVal = new float[] { deltas[0] / 20.0f, deltas[1] / 20.0f, deltas[2] / 20.0f };
								for (float[] deltaItem : deltaWindow) {
									gyroVal[0] = gyroVal[0] + deltaItem[0] / 20.0f;
									gyroVal[1] = gyroVal[1] + deltaItem[1] / 20.0f;
									gyroVal[2] = gyroVal[2] + deltaItem[2] / 20.0f;
								}
								deltaWindow.add(deltas);
								if (deltaWindow.size() > 19)
									deltaWindow.remove();
							}
							// Derived values go into the same gyro sets that a real gyroscope
							// would fill.
							addSample(gyroVal[0], gyroXStats);
							addSample(gyroVal[0], gyroXSmoothedStats);
							addSample(gyroVal[1], gyroYStats);
							addSample(gyroVal[1], gyroYSmoothedStats);
							addSample(gyroVal[2], gyroZStats);
							addSample(gyroVal[2], gyroZSmoothedStats);
						}
					}
				} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					// Magnetometer readings matter only in derivation mode, where they are blended
					// like the gravity vector.
					if (magneticReady) {
						if (!Float.isNaN(event.values[0]) && !Float.isNaN(event.values[1]) && !Float.isNaN(event.values[2])) {
							magneticField = new float[] { 0.5f * magneticField[0] + 0.5f * event.values[0], 0.5f * magneticField[1] + 0.5f * event.values[1], 0.5f * magneticField[2] + 0.5f * event.values[2] };
						}
					}
				}
			}

			// Stores the magnitude and drops the sign, so -0.3 is stored as 0.3. NaN and infinite
			// samples are discarded.
			private void addSample(float sample, Statistics statistics) {
				if ((!Float.isNaN(sample)) && (!Float.isInfinite(sample)))
					statistics.add(Math.abs(sample), 60000L);
			}

			@Override
			public final void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		/**
		 * All twelve sets are replaced only on the change from not collecting to collecting. A
		 * second call while already collecting keeps the data gathered so far.
		 */
		protected final void startCollecting() {
			if (!collecting) {
				collecting = true;
				linearAccelXStats = new Statistics();
				linearAccelXSmoothedStats = new Statistics();
				linearAccelYStats = new Statistics();
				linearAccelYSmoothedStats = new Statistics();
				linearAccelZStats = new Statistics();
				linearAccelZSmoothedStats = new Statistics();

				gyroXStats = new Statistics();
				gyroXSmoothedStats = new Statistics();
				gyroYStats = new Statistics();
				gyroYSmoothedStats = new Statistics();
				gyroZStats = new Statistics();
				gyroZSmoothedStats = new Statistics();
			}
		}

		/**
		 * Only stops taking in samples. The listener stays registered and the collected statistics
		 * are kept.
		 */
		protected final void stopCollecting() {
			collecting = false;
		}

		/**
		 * Replaces the plain sets of both linear acceleration and rotation and leaves every
		 * Smoothed set as it is.
		 */
		protected final void resetAccelStats() {
			linearAccelXStats = new Statistics();
			linearAccelYStats = new Statistics();
			linearAccelZStats = new Statistics();

			gyroXStats = new Statistics();
			gyroYStats = new Statistics();
			gyroZStats = new Statistics();
		}

		/**
		 * Replaces the Smoothed sets of both linear acceleration and rotation. recordTouchDown
		 * calls this right after handing those sets to sensorStatsA to F.
		 */
		protected final void resetGyroStats() {
			linearAccelXSmoothedStats = new Statistics();
			linearAccelYSmoothedStats = new Statistics();
			linearAccelZSmoothedStats = new Statistics();

			gyroXSmoothedStats = new Statistics();
			gyroYSmoothedStats = new Statistics();
			gyroZSmoothedStats = new Statistics();
		}

		/**
		 * Same replacement as startCollecting, but the collecting flag is left unchanged.
		 */
		protected final void resetAllStats() {
			linearAccelXStats = new Statistics();
			linearAccelXSmoothedStats = new Statistics();
			linearAccelYStats = new Statistics();
			linearAccelYSmoothedStats = new Statistics();
			linearAccelZStats = new Statistics();
			linearAccelZSmoothedStats = new Statistics();

			gyroXStats = new Statistics();
			gyroXSmoothedStats = new Statistics();
			gyroYStats = new Statistics();
			gyroYSmoothedStats = new Statistics();
			gyroZStats = new Statistics();
			gyroZSmoothedStats = new Statistics();
		}
	}

	/**
	 * <p>
	 * Disables collection of data. The overlay is not shown and no context or
	 * sensor listeners are attached.
	 */
	public static void disableMonitoring() {
		// Only the flag changes. Listeners and an overlay already in place stay until
		// stopCollection or destroy removes them.
		monitoringEnabled = false;
	}

	/**
	 * <p>
	 * Enables collection of data.
	 */
	public static void enableMonitoring() {
		// Takes effect at the next attach. A context attached while monitoring was disabled stays
		// detached.
		monitoringEnabled = true;
	}
	
	/**
	 * recordTouchDown tells a context that implements this of each recorded touch-down time, and
	 * passes -1 when the last down is reset.
	 */
	public static interface OverlayListener {
		void onLastDown(long lastDownTime);
	}

    protected static final Context getContext() {
        return currentContext;
    }
	
	/**
	 * Always clears context and overlay state first, so with monitoring disabled the call leaves
	 * no context attached. Registers the one shared listener at game rate for up to three sensor
	 * types, each primary sensor having a fallback.
	 */
	private static synchronized void attachContext(Context context) {
		resetState();
		if (monitoringEnabled) {
			currentContext = context;
			SensorManager sensorManager = (SensorManager) (currentContext == null ? null : currentContext.getSystemService(Context.SENSOR_SERVICE));
			// A context without a sensor service stays attached but gets no listeners.
			if (sensorManager == null)
				return;
			boolean accelRegistered = false;
			// Registration fails when no default sensor of that type exists. The raw accelerometer
			// is then tried, and the listener filters out its gravity component.
			boolean success = sensorManager.registerListener(sensorCollector.sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_GAME);
			if (!success) {
				accelRegistered = sensorManager.registerListener(sensorCollector.sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
				if (accelRegistered) {
					sensorCollector.accelFallback = true;
				} else
					accelerometerUnavailable = true;
			}
			// Without a gyroscope, rotation is derived from magnetometer plus accelerometer. The
			// accelerometer is registered again only if the fallback above did not already
			// register it.
			success = sensorManager.registerListener(sensorCollector.sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
			if (!success) {
				boolean magReady = sensorManager.registerListener(sensorCollector.sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
				boolean grav = accelRegistered;
				if (!grav) {
					grav = sensorManager.registerListener(sensorCollector.sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
				}
				// Derivation needs both sensors; otherwise rotation is reported as missing.
				if (magReady && grav) {
					sensorCollector.magneticReady = true;
				} else {
					sensorCollector.magneticReady = false;
					gyroscopeUnavailable = true;
				}
			}
		}
	}

	/**
	 * Drops references only. It neither removes the overlay window nor unregisters listeners, so
	 * callers that need that call stopCollection first, as destroy does.
	 */
	private static synchronized void resetState() {
		lastDownTime = -1;
		windowManager = null;
		currentContext = null;
		overlayView = null;
		overlayShown = false;
		customView = null;
	}

	/**
	 * Clean up after collection
	 * 
	 * Clears the EditTexts registered for the given context and ends
	 * collection if it is the current context.
	 */
	public static final void destroy(Context context) {
		LogBridge.i("BehavioTimings", "destroy() ");
		// With monitoring disabled, only the current collection is stopped; field texts and page
		// names are kept.
		if (!monitoringEnabled) {
			stopCollection(currentContext);
			resetState();
			return;
		}
		// For the attached context, collection stops, state is reset and the custom array timings
		// are dropped.
		if (currentContext != null && context.equals(currentContext)) {
			stopCollection(currentContext);
			resetState();
			customArrayTimings.clear();
			sensorCollector.collecting = false;
			SensorManager sensorManager = (SensorManager) (currentContext == null ? null : currentContext.getSystemService(Context.SENSOR_SERVICE));
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorCollector.sensorListener);
			}
		}
		// After the reset above, currentContext is null, so this branch also runs for the context
		// just detached. It clears the texts of that context's fields and forgets its page name,
		// but the registry entry itself stays in contextEntries.
		if (currentContext == null || currentContext == context) {
			EditTextRegistry entry = contextEntries.get(context);
			if (entry != null) {
				try {
					for (BehavioAbstractEditText editText : entry.editTexts) {
						editText.clearText();
					}
					for (BehavioAbstractAppCompatEditText appCompatEditText : entry.appCompatEditTexts) {
						appCompatEditText.clearText();
					}
				} finally {
					// The page name is removed even if clearing a field throws.
					pageNames.remove(context);
				}
			}
		}
	}

	/**
	 * Adds the field to the entry of the given context, creating the entry on first use. The
	 * method is synchronized on the class, and getContextEntry also locks the map.
	 */
	protected static synchronized void registerEditText(BehavioAbstractEditText editText, Context context) {
		getContextEntry(context).editTexts.add(editText);
	}
	
	protected static synchronized void registerAppCompatEditText(BehavioAbstractAppCompatEditText editText, Context context) {
		getContextEntry(context).appCompatEditTexts.add(editText);
	}

	private static EditTextRegistry getContextEntry(Context context) {
		synchronized(contextEntries) {
			EditTextRegistry entry = contextEntries.get(context);
			if (entry == null) {
				entry = new EditTextRegistry();
				contextEntries.put(context, entry);
			}
			return entry;
		}
	}

	/**
	 * Takes the view focused in the attached Activity, or else the first registered field. If that
	 * view holds focus, focus is moved away (to the furthest focusable view downwards, or upwards
	 * if there is none) and then back, so the view loses and regains focus within one call.
	 */
	protected static final void restoreFocus() {
		if (!monitoringEnabled)
			return;
		View focusedView = null;
		if (currentContext != null && currentContext instanceof Activity) {
			Activity activity = (Activity) currentContext;
			focusedView = activity.getCurrentFocus();
		}
		if (focusedView == null && currentContext != null) {
			EditTextRegistry entry = contextEntries.get(currentContext);
			if (entry != null) {
				// Plain EditTexts are preferred over AppCompat ones, and only the first entry in
				// iteration order is used.
				if (entry.editTexts.iterator().hasNext()) {
					focusedView = entry.editTexts.iterator().next();
				} else if (entry.appCompatEditTexts.iterator().hasNext()) {
					focusedView = entry.appCompatEditTexts.iterator().next();
				}
			}
		}
		if (focusedView != null) {
			if (focusedView.hasFocus()) {
				View view = findNextFocus(focusedView);
				if (view == null) {
					view = searchFocus(focusedView, View.FOCUS_UP);
				}
				if (view != null) {
					view.requestFocus();
				}
			}
			// Runs whether or not focus was moved, so a view that had no focus simply requests it.
			focusedView.requestFocus();
		}
	}

	protected static final View findNextFocus(View focusedView) {
		return searchFocus(focusedView, View.FOCUS_DOWN);
	}

	/**
	 * Follows focusSearch step by step in one direction and returns the last view reached, or null
	 * when the first search finds nothing. With A above B above C, searching down from A visits B
	 * and then C, and returns C once the search from C yields null. A search that returns the view
	 * just found ends the walk.
	 */
	private static View searchFocus(View focusedView, int focusDirection) {
		View loopView = null;
		View foundView = null;
		while (focusedView != null && (loopView = focusedView.focusSearch(focusDirection)) != null) {
			if (loopView == foundView) {
				loopView = null;
			} else {
				foundView = loopView;
			}
			focusedView = loopView;
		}
		return foundView;
	}

	/**
	 * A JSONException is only logged, leaving the object with whatever was put into it before.
	 */
	private static final JSONObject createVersionObject() {
		JSONObject version = new JSONObject();
		try {
			version.put("model", HeaderArrayValues.MODEL_STRING);
			version.put("version", VERSION);
		} catch (JSONException e) {
			LogBridge.e("BehavioTimings", "getVersionObject() ", e);
		}
		return version;
	}

	/**
	 * Asks filteredValues for an array sized by the watcher's event count in the current format.
	 * Returns [type, name, filtered] only when the first or second inner array is non-empty.
	 * Returns null otherwise, or when those inner arrays cannot be read as JSON arrays.
	 */
	private static final JSONArray buildFieldValues(final String type, final String name, final BaseEditTextWatcher watcher, final FilteredValues filteredValues) {
		try {
			JSONArray filteredArray = filteredValues.getFilteredValuesArray(watcher.getEvents().length(), compactSensorFormat);

			if (filteredArray.getJSONArray(0).length() > 0 || filteredArray.getJSONArray(1).length() > 0) {
				JSONArray fieldValues = new JSONArray();
				fieldValues.put(type);
				fieldValues.put(name);
				fieldValues.put(filteredArray);
				return fieldValues;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds at most one overlay window until it is hidden. Does nothing when monitoring or the
	 * overlay is disabled or no context is attached. A null view falls back to the Activity's
	 * focused view.
	 */
	protected static final void showOverlay(View view) {
		if (!monitoringEnabled)
			return;
		synchronized (overlayLock) {
			boolean isShown = isOverlayShown();
			boolean canShow = !overlayDisabled && !isShown;
			if (canShow && currentContext != null) {
				if (view == null && currentContext instanceof Activity) {
					Activity activity = (Activity) currentContext;
					view = activity.getCurrentFocus();
				}
				windowManager = (WindowManager) currentContext.getSystemService(Context.WINDOW_SERVICE);
				int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				WindowManager.LayoutParams layoutParams;
				// Gesture mode places a touchable window exactly over the anchor view, matching
				// its screen position and size. With no anchor the window has zero size.
				if (useGestureListener) {
					layoutParams = new WindowManager.LayoutParams(LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
					layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
					layoutParams.x = 0;
					layoutParams.y = 0;
					int height = 0;
					if (view != null) {
						int[] location = new int[2];
						view.getLocationOnScreen(location);
						layoutParams.x = location[0];
						layoutParams.y = location[1];
						layoutParams.width = view.getWidth();
						height = view.getHeight();
					} else {
						layoutParams.width = 0;
					}
					layoutParams.height = height;

					GestureDetector.OnGestureListener simpleListener = new GestureDetector.OnGestureListener() {
                        @Override
                        public final boolean onDown(MotionEvent event) {
                            return false;
                        }

                        @Override
                        public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                            return false;
                        }

                        @Override
                        public final void onLongPress(MotionEvent event) {
                        }

                        @Override
                        public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
                            return false;
                        }

                        @Override
                        public final void onShowPress(MotionEvent event) {
                        }

                        @Override
                        public final boolean onSingleTapUp(MotionEvent event) {
                            return false;
                        }
                    };
					final GestureDetector gestureDetector = new GestureDetector(currentContext, simpleListener);

					final View finalOverlayAnchor = view;
					// On a touch outside the window, records a touch-down with wall-clock time and
					// the event's pressure. Every event is then passed to the anchor view so it
					// still reacts, or, with no anchor, to a detector whose callbacks all return
					// false.
					View.OnTouchListener touchListener = new View.OnTouchListener() {
						private View targetView;
						private GestureDetector mGestureDetector;
                        {
                            targetView = finalOverlayAnchor;
                            mGestureDetector = gestureDetector;
                        }
						public final boolean onTouch(View view, MotionEvent event) {
							int action = event.getAction();
							double pressure = event.getPressure();
							if (action == MotionEvent.ACTION_OUTSIDE) {
								recordTouchDown(currentContext, System.currentTimeMillis(), pressure);
							}
							if (targetView != null) {
								return targetView.dispatchTouchEvent(event);
							}
							return mGestureDetector.onTouchEvent(event);
						}
					};

					// The gesture overlay draws no strokes and all its gesture callbacks are
					// empty; touches are handled by the listener above.
					GestureOverlayView gestureOverlayView = new GestureOverlayView(currentContext);
					gestureOverlayView.setGestureVisible(false);
					gestureOverlayView.setFadeEnabled(false);
					gestureOverlayView.setGestureStrokeLengthThreshold(10000);
					gestureOverlayView.setOnTouchListener(touchListener);
					gestureOverlayView.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
                        @Override
                        public final void onGesture(GestureOverlayView overlay, MotionEvent event) {
                        }

                        @Override
                        public final void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
                        }

                        @Override
                        public final void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                        }

                        @Override
                        public final void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
                        }
                    });
					overlayView = gestureOverlayView;
				} else {
					// Without gesture mode, a 1x1 centred window that ignores direct touches hosts
					// a PressureTouchView.
					layoutParams = new WindowManager.LayoutParams(LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
					layoutParams.gravity = Gravity.CENTER;
					layoutParams.width = 1;
					layoutParams.height = 1;
					overlayView = new PressureTouchView(currentContext);
				}
				layoutParams.debug("");
				boolean onAddFailed = false;
				// If the system refuses the window, any partial add is removed and a 1x1 window
				// bound to the decor view's token is queued instead. This path casts the context
				// to Activity.
				try {
					windowManager.addView(overlayView, layoutParams);
				} catch (Exception e) {
					onAddFailed = true;
				}
				if (onAddFailed) {
					try {
						windowManager.removeViewImmediate(overlayView);
					} catch (Exception e) {
					}
					// Fall back to a panel window attached to the activity's decor view
					layoutParams = new WindowManager.LayoutParams(1000, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
					layoutParams.gravity = Gravity.CENTER;
					layoutParams.width = 1;
					layoutParams.height = 1;
					final WindowManager.LayoutParams finalLayoutParams = layoutParams;
					Activity activity = (Activity) currentContext;
					// The token is read now, but the add runs later from the decor view's message
					// queue, where an IllegalStateException is ignored.
					finalLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
					overlayView = new PressureTouchView(currentContext);
					activity.getWindow().getDecorView().post(new Runnable() {

						@Override
						public final void run() {
							try {
								windowManager.addView(overlayView, finalLayoutParams);
							} catch (IllegalStateException e) {
							}
						}
					});
				}
				// Marked as shown even when the add is only queued, so later calls do not retry
				// until hideOverlay or resetState clears the flag.
				overlayShown = true;
			}
		}
	}

	/**
	 * Removes the window and resets the last touch-down. Through recordTouchDown this also
	 * snapshots the per-touch sensor sets and restarts them.
	 */
	protected static final void hideOverlay() {
		synchronized (overlayLock) {
			if (overlayView != null && windowManager != null && isOverlayShown()) {
				try {
					windowManager.removeView(overlayView);
				} catch (Throwable t) {
				}
				overlayShown = false;
				resetLastDown();
			}
		}
	}

	protected static final boolean isOverlayShown() {
		synchronized (overlayLock) {
			return overlayShown;
		}
	}

	/**
	 * <p>
	 * Add a custom array timings to be collected
	 * <p>
	 * Will only be collected when JSON-string is requested. There is no
	 * validation of the passed JSONArray's contents.
	 * 
	 * @param tag
	 *            Type of the array
	 * @param name
	 *            What to name this field
	 * @param array
	 *            The timings to output
	 */
	public static final void addCustomJSONArrayTiming(String tag, String name, JSONArray array) {
		// Stored in the order (name, tag, array) and written out as name, tag, events. Repeated
		// calls add repeated entries.
		CustomArrayTiming referenceKeeper = new CustomArrayTiming(name, tag, array);
		customArrayTimings.add(referenceKeeper);
	}

	/**
	 * <p>
	 * Attaches the given context and registers the sensor listeners.
	 */
	protected static final void startCollection(Context context) {
		attachContext(context);
	}

	/**
	 * <p>
	 * Removes the overlay and unregisters the sensor listeners if the given
	 * context is the current one or the only registered one.
	 */
	protected static final void stopCollection(Context context) {
		// Does nothing while no context is attached. Otherwise, for the attached context or when
		// at most one context has registered fields, it removes the overlay, resets the last
		// touch-down and unregisters the shared listener for every sensor. overlayShown is left
		// unchanged here; destroy clears it through resetState.
		if (currentContext == null)
			return;
		synchronized(contextLock) {
			if (context.equals(currentContext) || contextEntries.size() <= 1) {
				if (overlayView != null && windowManager != null) {
					try {
						windowManager.removeView(overlayView);
					} catch (Throwable t) {
					}
				}
				resetLastDown();
				sensorCollector.collecting = false;
				SensorManager sensorManager = (SensorManager) (currentContext == null ? null : currentContext.getSystemService(Context.SENSOR_SERVICE));
				if (sensorManager != null) {
					sensorManager.unregisterListener(sensorCollector.sensorListener);
				}
			}
		}
	}

	/**
	 * <p>
	 * Returns collected data for all registered EditTexts
	 * 
	 * @return Collected data as a JSON string, or null if no context is attached
	 */
	public static final String getTimingsAsJSONString() {
		// The output is a header [bi, android, version object, meta], then one [type, name,
		// tracking data] entry per field with tracking data, then the custom arrays, then
		// optionally [w, [tracker objects], page name]. For example:
		// [["bi","android",{"model":..,"version":..},{"ms":["gy"]}],["f","email",[..]],["w",[{..}],"MainActivity"]].
		if (currentContext == null)
			return null;
		JSONArray pageArray = new JSONArray();
		JSONArray fieldArray = new JSONArray();

		JSONArray headerArray = new JSONArray();
		headerArray.put("bi");
		headerArray.put("android");
		headerArray.put(versionObject);
		JSONObject metaObject = new JSONObject();
		JSONArray extraFields = new JSONArray();

		JSONArray extraSensors = new JSONArray();
		// Missing sensors are listed under ms, as numeric codes in compact format or as short
		// strings otherwise.
		if (accelerometerUnavailable) {
			if (compactSensorFormat) {
				extraSensors.put(4);
			} else {
				extraSensors.put("ac");
			}
		}
		if (gyroscopeUnavailable) {
			if (compactSensorFormat) {
				extraSensors.put(8);
			} else {
				extraSensors.put("gy");
			}
		}
		if (extraSensors.length() > 0) {
			try {
				metaObject.put("ms", extraSensors);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// metaObject goes into the header before fv is added below. Because JSON values are held
		// by reference, entries added later still appear in the output.
		headerArray.put(metaObject);
		fieldArray.put(headerArray);

		JSONArray pageEventArray = new JSONArray();
		pageEventArray.put("w");
		JSONArray pageFieldArray = new JSONArray();
		// pageFieldArray is likewise placed before it is filled; the page name is appended after
		// it, so the order is w, fields, name.
		pageEventArray.put(pageFieldArray);

        // The "fv" entry is written inside this per-context loop; the custom array timings are
        // written once after it.
        for (EditTextRegistry contextEntry : contextEntries.values()) {
            for (BehavioAbstractEditText editText : contextEntry.editTexts) {
                JSONArray fieldValue = null;
                JSONArray extraFieldValue = null;
                // A field without tracking data contributes nothing, not even its tracker entries.
                if (editText.getTrackingData() != null && editText.getTrackingData().length() > 0) {
                    JSONArray fieldArguments = new JSONArray();
                    fieldArguments.put(editText.getTrackerType());
                    fieldArguments.put(editText.getFieldName());
                    fieldArguments.put(editText.getTrackingData());
                    fieldValue = fieldArguments;
                }
                if (fieldValue != null) {
                    fieldArray.put(fieldValue);
                    if (editText.tracker != null) {
                        extraFieldValue = buildFieldValues(editText.getTrackerType(), editText.getFieldName(), editText.tracker, editText.tracker.filteredValues);
                        if (extraFieldValue != null) {
                            extraFields.put(extraFieldValue);
                        }
                        pageFieldArray.put(editText.tracker.toJsonObject());
                    }
                }
            }
            for (BehavioAbstractAppCompatEditText appCompatEditText : contextEntry.appCompatEditTexts) {
                JSONArray fieldValue = null;
                JSONArray extraFieldValue = null;
                if (appCompatEditText.getTrackingData() != null && appCompatEditText.getTrackingData().length() > 0) {
                    JSONArray fieldArguments = new JSONArray();
                    fieldArguments.put(appCompatEditText.getTrackerType());
                    fieldArguments.put(appCompatEditText.getFieldName());
                    fieldArguments.put(appCompatEditText.getTrackingData());
                    fieldValue = fieldArguments;
                }
                if (fieldValue != null) {
                    fieldArray.put(fieldValue);
                    if (appCompatEditText.tracker != null) {
                        extraFieldValue = buildFieldValues(appCompatEditText.getTrackerType(), appCompatEditText.getFieldName(),
                                                 appCompatEditText.tracker, appCompatEditText.tracker.filteredValues);
                        if (extraFieldValue != null) {
                            extraFields.put(extraFieldValue);
                        }
                        pageFieldArray.put(appCompatEditText.tracker.toJsonObject());
                    }
                }
            }
            // extraFields accumulates across all contexts, so fv is rewritten on each pass with
            // the same growing array.
            if (extraFields.length() > 0) {
                try {
                    metaObject.put("fv", extraFields);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < customArrayTimings.size(); i++) {
            CustomArrayTiming tempRef = customArrayTimings.get(i);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(tempRef.getFieldName());
            jsonArray.put(tempRef.getTag());
            jsonArray.put(tempRef.getEvents());
            fieldArray.put(jsonArray);
        }

		// The window entry is appended only when some tracker produced an object. Its name is the
		// one set for the attached context, or else that context's simple class name.
		if (pageFieldArray.length() > 0) {
			String name = pageNames.get(currentContext);
			if (name == null) {
				name = currentContext.getClass().getSimpleName();
			}
			pageEventArray.put(name);
			fieldArray.put(pageEventArray);
		}

		return fieldArray.toString();
	}

	/**
	 * Add a name-value pair to the version object that is sent in the header
	 * array. It cannot be the same names as the values already included
	 * ("model" and "version"), or an IllegalArgumentException will be thrown.
	 * 
	 * @param name
	 *            The name of the value to output
	 * @param value
	 *            The String value to output.
	 */
	public static void addToVersionObject(String name, String value) throws IllegalArgumentException {
		// Reserved names are rejected; any other name replaces an earlier value under the same
		// key. The name must not be null.
		if (name.equals("model") || name.equals("version")) {
			throw new IllegalArgumentException("Illegal variable name, cannot be the same as the variable names for the standard values");
		}
		try {
			versionObject.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add a name-value pair to the version object that is sent in the header
	 * array. It cannot be the same names as the values already included
	 * ("model" and "version"), or an IllegalArgumentException will be thrown.
	 * 
	 * @param name
	 *            The name of the value to output
	 * @param value
	 *            The double value to output.
	 */
	public static void addToVersionObject(String name, double value) throws IllegalArgumentException {
		if (name.equals("model") || name.equals("version")) {
			throw new IllegalArgumentException("Illegal variable name, cannot be the same as the variable names for the standard values");
		}
		try {
			versionObject.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clear all custom added values from the version object.
	 */
	public static void clearCustomHeaderVariables() {
		// Replaces the shared object, so only model and version remain.
		versionObject = createVersionObject();
	}

	/**
	 * Clears all the data from the registered EditTexts and drops the entries
	 * of all contexts but the current one
	 */
	public static final void clearAll() {
		// Clears the text of every field of every context. Then drops the registry entries of all
		// contexts other than the attached one, or every entry when none is attached. Page names
		// and custom arrays are kept.
		synchronized(contextLock) {
			for (EditTextRegistry contextEntry : contextEntries.values()) {
				for (BehavioAbstractEditText editText : contextEntry.editTexts) {
					editText.clearText();
				}
				for (BehavioAbstractAppCompatEditText appCompatEditText : contextEntry.appCompatEditTexts) {
					appCompatEditText.clearText();
				}
			}
			// Remove old entries
			if (currentContext != null) {
				for (Iterator<Context> iterator = contextEntries.keySet().iterator(); iterator.hasNext(); ) {
					Context context = iterator.next();
					if (context != currentContext) {
						iterator.remove();
					}
				}
			} else {
				contextEntries.clear();
			}
		}
	}

	public static final void clearAllCustomArrayTimings() {
		customArrayTimings.clear();
	}

	/**
	 * Sets whether or not the sensor events array be sent compressed.
	 * 
	 * @param compactFormat
	 *            Whether the compact format is used
	 */
	public static void useCompactSensorFormat(boolean compactFormat) {
		compactSensorFormat = compactFormat;
	}

	/**
	 * Remove a feature from being collected.
	 * 
	 * @param features
	 *            Features to remove
	 */
	public static void removeFeature(final String... features) {
		// Duplicate names collapse in the set; clearRemovedFeatures empties it.
		for (String feature : features) {
			removedFeatures.add(feature);
		}
	}

	public static void clearRemovedFeatures() {
		removedFeatures.clear();
	}

	protected static final long getLastDownTime() {
		return lastDownTime;
	}

	protected static final double getLastDownPressure() {
		return lastDownPressure;
	}
	
	protected static final boolean isGestureSupported() {
		return false;
	}

	/**
	 * Events from a context other than the attached one are ignored; with no context attached, any
	 * context is accepted. Each accepted call hands the Smoothed sets gathered since the previous
	 * down to sensorStatsA to F and gives the collector fresh sets, so the snapshots stop
	 * changing.
	 */
	protected static final void recordTouchDown(Context context, long timestamp, double pressure) {
		if (currentContext != null && context != currentContext) 
			return;
		lastDownTime = timestamp;
		lastDownPressure = pressure;
		sensorStatsA = sensorCollector.linearAccelXSmoothedStats;
		sensorStatsB = sensorCollector.linearAccelYSmoothedStats;
		sensorStatsC = sensorCollector.linearAccelZSmoothedStats;
		sensorStatsD = sensorCollector.gyroXSmoothedStats;
		sensorStatsE = sensorCollector.gyroYSmoothedStats;
		sensorStatsF = sensorCollector.gyroZSmoothedStats;
		sensorCollector.resetGyroStats();
		// Also called with -1 when the last down is reset.
		if (currentContext instanceof OverlayListener)
			((OverlayListener)currentContext).onLastDown(timestamp);
	}

	/**
	 * -1 for time and pressure marks that no touch-down is recorded, but the call still rotates
	 * the sensor snapshots.
	 */
	private static void resetLastDown() {
		recordTouchDown(currentContext, -1, -1);
	}

	/**
	 * Returns the view set with {@link #setCustomView(View)}
	 * 
	 * @return The custom view
	 */
	protected static final View getCustomView() {
		return customView;
	}

	/**
	 * Sets the view that will be returned by {@link #getCustomView()}.
	 * 
	 * @param view
	 *            View to return in {@link #getCustomView()}
	 */
	protected static final void setCustomView(View view) {
		customView = view;
	}

	/**
	 * Disables the screen overlay. It is also hidden, if it is currently shown.
	 */
	public static void disableOverlay() {
		// The flag makes later showOverlay calls do nothing until enableOverlay clears it.
		overlayDisabled = true;
		hideOverlay();
	}

	/**
	 * Enables the screen overlay and shows it for the current focus of the
	 * activity.
	 */
	public static void enableOverlay() {
		// Shows the overlay only when the attached context is an Activity; otherwise it appears at
		// the next showOverlay call.
		overlayDisabled = false;
		if (currentContext instanceof Activity) {
			Activity activity = (Activity) currentContext;
			showOverlay(activity.getCurrentFocus());
		}
	}

	/**
	 * Registers a page name with the given activity. <br>
	 * This will be registered in the final {@code windowValues} JSONArray -
	 * note that no validation on the value is done.
	 * 
	 * @param name
	 *            Name of the activity
	 */
	public static void setPageName(String name, Context context) {
		// A later call for the same context replaces the name. The entry is dropped by destroy or
		// when the context becomes unreachable.
		pageNames.put(context, name);
	}
	
	/**
	 * Without an entry, getTimingsAsJSONString falls back to the context's simple class name.
	 */
	public static void setDefaultPageName(Context context) {
		pageNames.remove(context);
	}
	
	/**
	 * Set whether the overlay should register direct touches, or use a gesture view
	 *
     * @param useGestureListener Flag whether GestureListener should be used (falls back to PressureTouchListener)
	 */
	public static final void setUseGestureListener(boolean useGestureListener) {
		// Takes effect at the next showOverlay call; an overlay already shown keeps its kind.
		BehavioTimings.useGestureListener = useGestureListener;
	}

	/**
	 * Returns null for null, the view itself when it has no parent, and otherwise the container
	 * chosen by getParentView.
	 */
	protected static final View findOverlayAnchor(View currentFocus) {
		return currentFocus == null ? null : (currentFocus.getParent() == null ? currentFocus : getParentView(currentFocus));
	}

	/**
	 * Climbs through nested LinearLayouts until a parent of another kind appears. A field in a
	 * LinearLayout inside a RelativeLayout yields the RelativeLayout. A field in a LinearLayout
	 * inside a container without getView yields that LinearLayout.
	 */
	private static View getParentView(View currentFocus) {
		View parent = null;
        ViewParent parentView = currentFocus.getParent();
        if (parentView != null) {
            if (parentView instanceof LinearLayout) {
                parent = getParentView((LinearLayout) parentView);
            } else if (parentView instanceof RelativeLayout) {
                parent = (RelativeLayout) parentView;
            } else {
                // Layouts that expose their view through getView()
                try {
                    // getMethod throws when no public getView exists, so such parents end in the
                    // catch and the view passed in is returned.
                    final Method method = parentView.getClass().getMethod("getView");
                    if (method != null) {
                        parent = (View) method.invoke(parentView);
                    }
                } catch (Exception e) {
                    LogBridge.e("BehavioTimings", "getParentView() ", e);
                }
            }
        }
		if (parent == null)
			parent = currentFocus;
		return parent;
	}
	
	/**
	 * Matches releases starting with "1.", "2" or "3": "2.3.7" gives true, while "4.4" and "10"
	 * give false.
	 */
	static final boolean isLegacyAndroid() {
		String version = android.os.Build.VERSION.RELEASE;
		// Compares only the start of the release string.
		return version.startsWith("1.") || version.startsWith("2") || version.startsWith("3");
	}
}
