package com.landalio.mobilesdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An extended spinner which records touch events.
 * @see Spinner
 * @see BehavioTimings
 */
public class BehavioSpinner extends Spinner implements View.OnTouchListener, AdapterView.OnItemSelectedListener {

	/** Generic instance-identifying field name prefix. */
	private String fieldName = "dropdown#";

	/** List of recorded motion events. */
	private JSONArray events = null;

	/** Context for sensor setup. */
	private final Context context;

	/** Uptime when the spinner was initialized. */
	private final long startUptime = SystemClock.uptimeMillis();

	/** Flag: the spinner is currently touched. */
	private boolean touching = false;

	// previous event
	private int lastAction = -1;
	private int lastItem = -1;
	private long lastTime = -1;

	/**
	 * One listener is shared by all spinners. The first spinner to register creates it, and it is
	 * cleared only when unregistration obtains a sensor manager.
	 */
	private static SensorListener sensorListener;

	// Minimum sensor sample interval in milliseconds.
	private static int sampleIntervalMs = 10;
	/**
	 * Samples with all three axes below this magnitude are dropped before rate limiting, so they
	 * never advance the last sample times.
	 */
	private static float motionThreshold = 0.03f;

	/**
	 * Fans each accepted sensor sample out to every registered spinner that is currently touched.
	 */
	static final class SensorListener implements SensorEventListener {

		// last measurement times for rate limiting.
		private long lastAccelTime = 0;
		/**
		 * Gyroscope and acceleration are rate limited separately, so samples from one sensor never
		 * suppress the other.
		 */
		private long lastGyroTime = 0;

		// associated views.
		private final List<BehavioSpinner> spinners = new ArrayList();

		/** Private constructor for static registration. */
		private SensorListener(BehavioSpinner v) {
			super();
			addSpinner(v);
		}

		private void addSpinner(BehavioSpinner v) {
			// Spinners are never removed from this list. A spinner added twice receives each
			// sample twice.
			spinners.add(v);
		}

		/**
		 * Records sensor values for all registered spinners.
		 * @see SensorEventListener#onSensorChanged(SensorEvent)
		 */
		@Override
		public final void onSensorChanged(SensorEvent event) {

			if (event == null) {
				return;
			}

			// Wall clock time is used only for rate limiting; the recorded timestamp comes from
			// uptime.
			long sysTime = System.currentTimeMillis();
			long upTime = SystemClock.uptimeMillis();

			Sensor sensor = event.sensor;
			float[] values = event.values;
			// Three axes are required, so events with fewer values are skipped.
			if (values == null || values.length <= 2) {
				return; // something wrong with sensor event
			}
			float xv = values[0];
			float yv = values[1];
			float zv = values[2];

			// if movement is too low discard the value received
			if ((Math.abs(xv) < motionThreshold) && (Math.abs(yv) < motionThreshold)
					&& (Math.abs(zv) < motionThreshold)) {
				return;
			}

			// Any sensor that is not the gyroscope is treated as acceleration and gets code 530.
			if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
				// discard the event if the sample interval has not passed yet
				if (sysTime - lastGyroTime < sampleIntervalMs) {
					return;
				}
				lastGyroTime = sysTime;
				// Code 531 is written with the generic label 8 in recordEvent, while 530 gets
				// "ac".
				dispatchSensorData(531, xv, yv, zv, upTime);
			} else {
				// discard the event if the sample interval has not passed yet
				if (sysTime - lastAccelTime < sampleIntervalMs) {
					return;
				}
				lastAccelTime = sysTime;
				dispatchSensorData(530, xv, yv, zv, upTime);
			}
		}

		/**
		 * Records sensor events for all touched spinners.
		 * @param action Event code: 530 for acceleration, 531 for gyroscope.
		 * @param xv X value.
		 * @param yv Y value.
		 * @param zv Z value.
		 * @param uptime The sensor event's uptime.
		 */
		private void dispatchSensorData(int action, float xv, float yv, float zv, long uptime) {
			for (BehavioSpinner view : spinners) {
				if (view.touching) {
					// Sensor records pass pressure -1, so no pressure node is written for them.
					view.recordEvent(action, view.lastItem, new Float(xv), new Float(yv), new Float(zv),
							view.relativeTime(action, uptime), -1f);
				}
			}
		}

		/** Ignored. @see SensorEventListener#onAccuracyChanged(Sensor, int) */
		@Override
		public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	/** Standard constructor. */
	public BehavioSpinner(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	/** Constructor with attrs. */
	public BehavioSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	/** Constructor with attrs. */
	public BehavioSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}

	/** Basic init steps. */
	private void initialize() {
		// The tag is read at construction time, so a tag set later is not part of the name; a null
		// tag yields "dropdown#null".
		fieldName += (String) getTag();
		getFieldName();
		// Runs after fieldName is set, because clear() registers the event array under that name.
		clear();
		setOnItemSelectedListener(this);
		setOnTouchListener(this);
		// Only the first spinner attaches the listener to the sensors; later ones just join the
		// shared listener.
		registerSensors(context, this);
	}

	public final void deinit() {
		// The listener is static, so this detaches sensors for every spinner, not only this one.
		unregisterSensors(context);
	}

	/** Get the field name. */
	public final String getFieldName() {
		return fieldName;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/** Item selection for spinner creates a timing opportunity. */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		SpinnerAdapter adapter = getAdapter();
		// Selections are recorded only for an ArrayAdapter. The item code is the first character
		// of the item text, so an empty item text throws.
		if (adapter != null && adapter instanceof ArrayAdapter) {
			ArrayAdapter arrayAdapter = (ArrayAdapter) adapter;
			CharSequence text = (CharSequence) arrayAdapter.getItem(position);
			// item selection is recorded as action 6
			final int action = 6;
			int item = text.charAt(0);
			this.lastItem = item;
			// Action 6 also clears the touching flag in recordEvent, which stops sensor recording
			// for this spinner.
			recordEvent(action, item, null, null, null, eventTimeOffset(action, null), -1);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		if (me != null) {
			int action = me.getAction();
			int historyCount = me.getHistorySize();
			// Batched historical samples are recorded first, oldest first, as moves, so records
			// stay in time order.
			for (int i = 0; i < historyCount; i++) {
				this.recordEvent(MotionEvent.ACTION_MOVE, lastItem, new Float(me.getHistoricalX(i)),
						new Float(me.getHistoricalY(i)), null,
						this.relativeTime(MotionEvent.ACTION_MOVE, me.getHistoricalEventTime(i)),
						me.getHistoricalPressure(i));
			}
			this.recordEvent(action, lastItem, new Float(me.getX()), new Float(me.getY()), null,
					this.eventTimeOffset(action, me), me.getPressure());
		}
		// Returning false lets the spinner handle the touch normally.
		return false;
	}

	/** Get the event time relative to the spinner's start uptime. */
	private long eventTimeOffset(int action, MotionEvent me) {
		long uptime = (me == null ? SystemClock.uptimeMillis() : me.getEventTime());
		return relativeTime(action, uptime);
	}

	/** Return a relative time value, based on the spinner's start uptime. */
	private long relativeTime(int action, long uptime) {
		// Both branches give the same offset, e.g. uptime 15000 with startUptime 12000 gives 3000
		// ms.
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				return uptime - startUptime;
			default:
				return uptime - startUptime;
		}
	}

	/** Clear the event data by allocating a new list. */
	public final void clear() {
		// The new array replaces the old one and is registered again, so later appends go to the
		// new reference.
		events = new JSONArray();
		BehavioTimings.addCustomJSONArrayTiming(fieldName, "s", events);
		setSelection(0);
	}

	/** Record a touch, selection or sensor event. */
	private synchronized void recordEvent(int action, int item, Float valX, Float valY, Float valZ, long offset,
			float pressure) {

		// get up/down status
		if (action == MotionEvent.ACTION_UP
		 || action == MotionEvent.ACTION_CANCEL
		 || action == 6) {
			// UP, cancel or selection clears touching before the node is written. DOWN sets it only after
			// the node is appended.
			touching = false;
		}

		String message0 = "addItemTouched("+ action + "," + item + ") ";
		if (events != null) {

			// Node layout is [action, item, offset], optionally followed by a sensor node and a
			// pressure node.
			JSONArray node = new JSONArray();

			// Position 0 of event nodes is the action.
			// Position 1 is the item code.
			// Position 2 is the timestamp.
			node.put(action);
			node.put(item);
			node.put(offset);

			// Sensor values (including pressure) are copied, as needed, as child nodes.
			if (valX != null && valY != null) {
				try {
					JSONArray sensorNode = new JSONArray();
					// Only 530 gets "ac". Every other action with coordinates, including touch X/Y
					// and gyroscope, gets 8.
					if (action == 530) {
						sensorNode.put("ac");
					} else {
						sensorNode.put(8);
					}
					sensorNode.put(valX.doubleValue());
					sensorNode.put(valY.doubleValue());
					if (valZ != null) {
						sensorNode.put(valZ.doubleValue());
					}
					node.put(sensorNode);
				} catch (JSONException e) {
					LogBridge.e("BehavioSpinner", message0, e);
				}
			}
			// Negative pressure means none; a pressure of 0 is still written.
			if (pressure >= 0) {
				try {
					JSONArray pressureNode = new JSONArray();
					pressureNode.put("pr");
					pressureNode.put(pressure);
					node.put(pressureNode);
				} catch (JSONException e) {
					LogBridge.e("BehavioSpinner", message0, e);
				}
			}

			events.put(node);

			// check for matching event pair
			if (action == MotionEvent.ACTION_UP) {
				// The pairing only logs the interval, e.g. DOWN at 1200 and UP at 1350 give 150.
				// Any sensor record in between changes lastAction, so no pair is found.
				if (lastItem == item && lastAction == MotionEvent.ACTION_DOWN) {
					long timing = (offset - lastTime);
					LogBridge.i("BehavioSpinner", fieldName + ".timing: " + timing);
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				touching = true;
			}

			// save current event values
			lastTime = offset;
			lastAction = action;
			lastItem = item;
		}
	}

	/** Returns the field name. */
	@Override
	public final String toString() {
		return fieldName;
	}

	/** Unregister sensor listeners for the Accelerometer. */
	private synchronized static void unregisterSensors(Context context) {

		// Debug log message
		String message = "unregisterAccelerometerSensor() mSensorService: " + sensorListener;
		LogBridge.i("BehavioSpinner", message);

		if (sensorListener != null) {

			// Retrieve the SensorService, if any
			SensorManager sensorService = (SensorManager) (context != null ?
					context.getSystemService(Context.SENSOR_SERVICE) : null);

			message = "unregisterAccelerometerSensor() sensorManager: " + sensorService;
			LogBridge.i("BehavioSpinner", message);

			// Attempt unregistration
			if (sensorService != null) {
				sensorService.unregisterListener(sensorListener);
				// The listener is cleared only when a sensor manager exists; otherwise it stays,
				// and later spinners join it.
				sensorListener = null;
			}
		}
	}

	/** Register a sensor listener for a spinner to use the accelerometer. */
	private synchronized static boolean registerSensors(Context context, BehavioSpinner spinner) {

		// Debug log message: invocation
		String message = "registerForAccelerometerSensor(" + spinner + ") ";

		boolean registered = false;
		// The listener is created even without a sensor manager, so later spinners only join it.
		if (sensorListener == null) {

			// Initialize the sensor listener
			sensorListener = new SensorListener(spinner);

			// Retrieve the sensor manager, if any
			SensorManager sensorService = (SensorManager) (context != null ?
					context.getSystemService(Context.SENSOR_SERVICE) : null);

			LogBridge.i("BehavioSpinner", message + "sensorManager: " + sensorService);

			// Attempt to attach the sensor listener to the sensor
			if (sensorService != null) {

				Sensor accSensor = sensorService.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

				LogBridge.i("BehavioSpinner", message + "accSensor: " + accSensor);

				if (accSensor != null) {
					registered = sensorService.registerListener(sensorListener, accSensor, SensorManager.SENSOR_DELAY_FASTEST);
				}

				Sensor gyrSensor = sensorService.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

				LogBridge.i("BehavioSpinner", message + "gyrSensor: " + gyrSensor);

				if (gyrSensor != null) {
					// The result is true if either sensor attached. A spinner that joins an
					// existing listener always gets false.
					registered |= sensorService.registerListener(sensorListener, gyrSensor, SensorManager.SENSOR_DELAY_FASTEST);
				}
			}
		} else {
			// Add the spinner to the existing sensor listener
			sensorListener.addSpinner(spinner);
		}

		// Debug log message: result
		LogBridge.i("BehavioSpinner", message + "registered: " + registered);

		return registered;
	}
}
