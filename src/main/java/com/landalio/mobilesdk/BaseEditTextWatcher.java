package com.landalio.mobilesdk;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.landalio.mobilesdk.format.FilteredValues;
import com.landalio.mobilesdk.utils.Statistics;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseEditTextWatcher implements TextWatcher {

	/** Field name label. */
	private String key;

	/** Tag label.
	 * Default value; subclasses set their own.
	 * */
	protected String tag = "EditTextWatcher";

	/** A list of special key events. */
	private JSONArray events = new JSONArray();

	/** Time when the watcher was created. */
	private long startTime;

	/**
	 * Set in beforeTextChanged; afterTextChanged reads it, so that callback must have run first.
	 */
	private String previousText; // used to detect basic input events
	/**
	 * start + count; for an insertion count is 0, so typing at index 3 gives 3, and charAt(3) is
	 * the new character.
	 */
	private int cursorPosition; // used to match character position to text index
	private int currentLength; // current length of the text field value

	/** List of values that were filtered out */
	protected FilteredValues filteredValues = new FilteredValues();

	private int lastAction = -1;
	private int lastKey = -1;
	private long lastTime = -1;

	/**
	 * @param key identifying field name of the field being watched.
	 */
	protected BaseEditTextWatcher(String key) {
		// Wall clock time, so it is not adjusted for device restarts.
		this.startTime = System.currentTimeMillis();
		setKey(key);
	}

	/** Initialize or change the field name. */
	protected final void setKey(String key) {
		this.key = key;
	}

	/** List of events. */
	protected final JSONArray getEvents() {
		return events;
	}

	/** Quickly get and encode field length. */
	protected final JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			// Only the length is encoded, never the text itself.
			json.put(key, currentLength);
		} catch (JSONException e) {
		}
		return json;
	}

	/** The watcher's start time, unadjusted for device restarts. */
	protected final long getStartTime() {
		return startTime;
	}

	protected void reset() {
		// lastAction, lastKey and lastTime are kept, so a DOWN/UP pair can span a reset.
		events = new JSONArray();
		currentLength = 0;
		filteredValues = new FilteredValues();
	}

	/** Called when text field value changes. @see TextWatcher#onTextChanged(CharSequence, int, int, int) */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentLength = s.length();
	}

	/** Called before text field value changes. @see TextWatcher#beforeTextChanged(CharSequence, int, int, int) */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousText = s.toString();
		cursorPosition = start + count;
	}

	/** Called after text field value changes. @see TextWatcher#afterTextChanged(Editable) */
	@Override
	public void afterTextChanged(Editable s) {

		// get the last key down time
		long lastTime = BehavioTimings.getLastDownTime();
		long currentSystemTime = System.currentTimeMillis();
		String currentText = s.toString();
		int chr = -1;
		// A value that is not longer means a deletion or a same-length replacement, recorded as
		// backspace 8. Example: 5 to 4 characters gives count 2, so the cursor moves back 2.
		if (previousText.length() >= s.length()) {
			int count = previousText.length() + 1 - s.length();
			cursorPosition -= count;
			chr = 8; // backspace character code
		} else if (currentText.length() > 0) {
			// For a multi-character insert, only the first inserted character is recorded.
			chr = currentText.charAt(cursorPosition);
		}

		// -1 means no key down time is known, so no DOWN record can be paired.
		if (BehavioTimings.getLastDownTime() != -1) {
			// record the key down event first with last time and pressure
			recordKeyEvent(KeyEvent.ACTION_DOWN, chr, lastTime, BehavioTimings.getLastDownPressure(), BehavioTimings.sensorStatsA, BehavioTimings.sensorStatsB, BehavioTimings.sensorStatsC, BehavioTimings.sensorStatsD, BehavioTimings.sensorStatsE, BehavioTimings.sensorStatsF);

			// record the key up event now
			recordKeyEvent(KeyEvent.ACTION_UP, chr, currentSystemTime, -1, BehavioTimings.sensorCollector.linearAccelXStats, BehavioTimings.sensorCollector.linearAccelYStats, BehavioTimings.sensorCollector.linearAccelZStats, BehavioTimings.sensorCollector.gyroXStats, BehavioTimings.sensorCollector.gyroYStats, BehavioTimings.sensorCollector.gyroZStats);

			// reset sensor values
			BehavioTimings.sensorCollector.resetAccelStats();
		} else {
			// no key down time is known, so record only the key up event
			recordKeyEvent(KeyEvent.ACTION_UP, chr, currentSystemTime, -1, BehavioTimings.sensorCollector.linearAccelXStats, BehavioTimings.sensorCollector.linearAccelYStats, BehavioTimings.sensorCollector.linearAccelZStats, BehavioTimings.sensorCollector.gyroXStats, BehavioTimings.sensorCollector.gyroYStats, BehavioTimings.sensorCollector.gyroZStats);

			// reset sensor values
			BehavioTimings.sensorCollector.resetAccelStats();
		}
	}

	/** Record a key event. */
	protected void recordKeyEvent(int action, int chr, long eventTime, double pressure, Statistics sensorStatsA, Statistics sensorStatsB, Statistics sensorStatsC, Statistics sensorStatsD, Statistics sensorStatsE, Statistics sensorStatsF) {

		// check flag
		if (!BehavioTimings.monitoringEnabled) {
			// With monitoring off nothing is recorded and the pairing state stays unchanged.
			return;
		}

		String message = "addKeyEvent(" + action + "," + chr + ") ";
		if (events != null) {
			try {
				JSONArray node = new JSONArray();

				// Position 0 of key event nodes is the action (DOWN vs UP).
				// Position 1 is the character code.
				// Position 2 is the timestamp.
				node.put(action);
				node.put(chr);
				node.put(eventTime);

				// Sensor values (including pressure) are copied, as needed, as child nodes.
				if (pressure > 0 && !BehavioTimings.removedFeatures.contains("pr")) {
					// Pressure must be above 0, so UP records, which pass -1, never carry it.
					JSONArray pressureNode = new JSONArray();
					// The compact format replaces labels with codes: pr 0, ac 4, acvar 5, acmax 6,
					// acmin 7, gy 8, gyvar 9, gymax 10, gymin 11. The same indices are used for
					// the filteredValues counters.
					if (BehavioTimings.compactSensorFormat) {
						pressureNode.put(0);
					} else {
						pressureNode.put("pr");
					}
					pressureNode.put(pressure);
					node.put(pressureNode);
				}
				FilteredValues fv = filteredValues;

				// Compute the features for the Accelerometer
				if (!BehavioTimings.accelerometerUnavailable) {
					fv = filteredValues;

					// If the feature is not removed
					if (sensorStatsA.amount > 0 && sensorStatsB.amount > 0 && sensorStatsC.amount > 0 && !BehavioTimings.removedFeatures.contains("ac")) {
						// Written only when all three axes have samples.
						JSONArray accNode = new JSONArray();
						if (BehavioTimings.compactSensorFormat) {
							accNode.put(4);
						} else {
							accNode.put("ac");
						}
						accNode.put(roundValue(sensorStatsA.average));
						accNode.put(roundValue(sensorStatsB.average));
						accNode.put(roundValue(sensorStatsC.average));
						node.put(accNode);

						// Rounded variance of X, Y and Z
						double xVariance = roundValue(sensorStatsA.variance);
						double yVariance = roundValue(sensorStatsB.variance);
						double zVariance = roundValue(sensorStatsC.variance);

						// Check if all values are there.
						// Otherwise filter out to prevent an incomplete feature
						if (xVariance > 0 && yVariance > 0 && zVariance > 0 && !BehavioTimings.removedFeatures.contains("acvar")) {
							// Variances are compared after rounding, so a variance below 0.00005
							// counts as zero.
							JSONArray varNodeAccelerometer = new JSONArray();
							if (BehavioTimings.compactSensorFormat) {
								varNodeAccelerometer.put(5);
							} else {
								varNodeAccelerometer.put("acvar");
							}
							varNodeAccelerometer.put(xVariance);
							varNodeAccelerometer.put(yVariance);
							varNodeAccelerometer.put(zVariance);
							node.put(varNodeAccelerometer);
						} else if ((xVariance == 0 || yVariance == 0 || zVariance == 0)
								&& !BehavioTimings.removedFeatures.contains("acvar")) {
							// Zero variance goes to the zero-value counters, not the no-value
							// ones.
							fv.filteredValuesZeroValue[5]++;
						}

						// Check if all values are there.
						// Otherwise filter out to prevent an incomplete feature
						if (sensorStatsA.maxamount > 0 && sensorStatsB.maxamount > 0 && sensorStatsC.maxamount > 0 && !BehavioTimings.removedFeatures.contains("acmax")) {
							JSONArray maxNodeAccelerometer = new JSONArray();
							if (BehavioTimings.compactSensorFormat) {
								maxNodeAccelerometer.put(6);
							} else {
								maxNodeAccelerometer.put("acmax");
							}
							maxNodeAccelerometer.put(roundValue(sensorStatsA.max));
							maxNodeAccelerometer.put(roundValue(sensorStatsB.max));
							maxNodeAccelerometer.put(roundValue(sensorStatsC.max));
							node.put(maxNodeAccelerometer);
						} else if ((sensorStatsA.maxamount == 0 || sensorStatsB.maxamount == 0 || sensorStatsC.maxamount == 0) && !BehavioTimings.removedFeatures.contains("acmax")) {
							fv.filteredValuesNoValue[6]++;
						}

						// Check if all values are there.
						// Otherwise filter out to prevent an incomplete feature
						if (sensorStatsA.minamount > 0 && sensorStatsB.minamount > 0 && sensorStatsC.minamount > 0 && !BehavioTimings.removedFeatures.contains("acmin")) {
							JSONArray minNodeAccelerometer = new JSONArray();
							if (BehavioTimings.compactSensorFormat) {
								minNodeAccelerometer.put(7);
							} else {
								minNodeAccelerometer.put("acmin");
							}
							minNodeAccelerometer.put(roundValue(sensorStatsA.min));
							minNodeAccelerometer.put(roundValue(sensorStatsB.min));
							minNodeAccelerometer.put(roundValue(sensorStatsC.min));
							node.put(minNodeAccelerometer);
						} else if ((sensorStatsA.minamount == 0 || sensorStatsB.minamount == 0 || sensorStatsC.minamount == 0) && !BehavioTimings.removedFeatures.contains("acmin")) {
							fv.filteredValuesNoValue[7]++;
						}
					} else if ((sensorStatsA.amount == 0 || sensorStatsB.amount == 0 || sensorStatsC.amount == 0) && !BehavioTimings.removedFeatures.contains("ac")) {
						// Missing samples on any axis count all four accelerometer features as
						// absent.
						fv.filteredValuesNoValue[4]++;
						fv.filteredValuesNoValue[5]++;
						fv.filteredValuesNoValue[6]++;
						fv.filteredValuesNoValue[7]++;
					}
				}

				// Compute the features for the Gyrometer
				if (!BehavioTimings.gyroscopeUnavailable) {
					fv = filteredValues;

					// If the feature is not removed
					if (sensorStatsD.amount > 0 && sensorStatsE.amount > 0 && sensorStatsF.amount > 0 && !BehavioTimings.removedFeatures.contains("gy")) {
						JSONArray gyroNode = new JSONArray();
						if (BehavioTimings.compactSensorFormat) {
							gyroNode.put(8);
						} else {
							gyroNode.put("gy");
						}
						gyroNode.put(roundValue(sensorStatsD.average));
						gyroNode.put(roundValue(sensorStatsE.average));
						gyroNode.put(roundValue(sensorStatsF.average));
						node.put(gyroNode);

						// Rounded variance of X, Y and Z
						double xVariance = roundValue(sensorStatsD.variance);
						double yVariance = roundValue(sensorStatsE.variance);
						double zVariance = roundValue(sensorStatsF.variance);

						// Check if all values are there.
						// Otherwise filter out to prevent an incomplete feature
						if (xVariance > 0 && yVariance > 0 && zVariance > 0 && !BehavioTimings.removedFeatures.contains("gyvar")) {
							JSONArray varNode = new JSONArray();
							if (BehavioTimings.compactSensorFormat) {
								varNode.put(9);
							} else {
								varNode.put("gyvar");
							}
							varNode.put(xVariance);
							varNode.put(yVariance);
							varNode.put(zVariance);
							node.put(varNode);
						} else if ((xVariance == 0 || yVariance == 0 || zVariance == 0) && !BehavioTimings.removedFeatures.contains("gyvar")) {
							fv.filteredValuesZeroValue[9]++;
						}

						// Check if all values are there.
						// Otherwise filter out to prevent an incomplete feature
						if (sensorStatsD.maxamount > 0 && sensorStatsE.maxamount > 0 && sensorStatsF.maxamount > 0 && !BehavioTimings.removedFeatures.contains("gymax")) {
							JSONArray maxNode = new JSONArray();
							if (BehavioTimings.compactSensorFormat) {
								maxNode.put(10);
							} else {
								maxNode.put("gymax");
							}
							maxNode.put(roundValue(sensorStatsD.max));
							maxNode.put(roundValue(sensorStatsE.max));
							maxNode.put(roundValue(sensorStatsF.max));
							node.put(maxNode);
						} else if ((sensorStatsD.maxamount == 0 || sensorStatsE.maxamount == 0 || sensorStatsF.maxamount == 0) && !BehavioTimings.removedFeatures.contains("gymax")) {
							fv.filteredValuesNoValue[10]++;
						}

						// Check if all values are there.
						// Otherwise filter out to prevent an incomplete feature
						if (sensorStatsD.minamount > 0 && sensorStatsE.minamount > 0 && sensorStatsF.minamount > 0 && !BehavioTimings.removedFeatures.contains("gymin")) {
							JSONArray minNode = new JSONArray();
							if (BehavioTimings.compactSensorFormat) {
								minNode.put(11);
							} else {
								minNode.put("gymin");
							}
							minNode.put(roundValue(sensorStatsD.min));
							minNode.put(roundValue(sensorStatsE.min));
							minNode.put(roundValue(sensorStatsF.min));
							node.put(minNode);
						} else if ((sensorStatsD.minamount == 0 || sensorStatsE.minamount == 0 || sensorStatsF.minamount == 0) && !BehavioTimings.removedFeatures.contains("gymin")) {
							fv.filteredValuesNoValue[11]++;
						}
					} else if ((sensorStatsD.amount == 0 || sensorStatsE.amount == 0 || sensorStatsF.amount == 0) && !BehavioTimings.removedFeatures.contains("gy")) {
						fv.filteredValuesNoValue[8]++;
						fv.filteredValuesNoValue[9]++;
						fv.filteredValuesNoValue[10]++;
						fv.filteredValuesNoValue[11]++;
					}
				}
				// The node is appended only if no JSONException occurred. The pairing state below
				// updates either way.
				events.put(node);
			} catch (JSONException e) {
				LogBridge.e(getTag(), message, e);
			}

			// check for matching event pair
			if (action == KeyEvent.ACTION_UP) {
				// Only the interval is logged, e.g. DOWN at 1000 and UP at 1120 give 120.
				if (this.lastKey == chr && this.lastAction == KeyEvent.ACTION_DOWN) {
					long timing = (eventTime - this.lastTime);
					LogBridge.i(getTag(), key + ".timing: " + timing);
				}
			}

			// save current event values
			this.lastTime = eventTime;
			this.lastAction = action;
			this.lastKey = chr;
		}
	}

	/**
	 * Rounds a sensor value to 4 decimal digits
	 * @param sensorValue Sensor value that gets rounded
	 * @return Sensor value with 4 decimal digits
	 */
	private static double roundValue(double sensorValue)
	{
		// NaN and infinity become 0, which the variance checks then count as a zero value.
		if (Double.isNaN(sensorValue) || Double.isInfinite(sensorValue))
		{
			return 0;
		}
		else
		{
			// The exact binary value of the double is rounded HALF_UP to 4 places, e.g. 1.23456
			// becomes 1.2346.
			BigDecimal calculatedValue = new BigDecimal(sensorValue);
			calculatedValue = calculatedValue.setScale(4, RoundingMode.HALF_UP);
			return calculatedValue.doubleValue();
		}
	}

	/** Log tag of the concrete watcher. */
	protected abstract String getTag();
}
