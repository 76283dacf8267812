/*
 * Keeps two counters for each of 21 sensor fields, one in filteredValuesNoValue and one in
 * filteredValuesZeroValue, and reports which fields reach a count threshold. The positions follow
 * the *_INDEX constants, which match the ALT_* codes in SensorDataFormat. getFilteredValuesArray
 * walks every index, sorts each field into a zero-value list, a no-value list or both, and returns
 * them as a JSON array. Entries are either the integer index or the short key that getSensorKey
 * looks up from SensorDataFormat.
 */
package com.landalio.mobilesdk.format;

import org.json.JSONArray;

public class FilteredValues {
	public static final int PRESSURE_INDEX = 0;
	public static final int PRESSURE_VAR_INDEX = 1;
	public static final int PRESSURE_MAX_INDEX = 2;
	public static final int PRESSURE_MIN_INDEX = 3;
	public static final int ACCELEROMETER_INDEX = 4;
	public static final int ACCELEROMETER_VAR_INDEX = 5;
	public static final int ACCELEROMETER_MAX_INDEX = 6;
	public static final int ACCELEROMETER_MIN_INDEX = 7;
	public static final int GYRO_INDEX = 8;
	public static final int GYRO_VAR_INDEX = 9;
	public static final int GYRO_MAX_INDEX = 10;
	public static final int GYRO_MIN_INDEX = 11;
	public static final int POINT_INDEX = 12;
	public static final int SHAPE_MAJOR_INDEX = 13;
	public static final int SHAPE_MAJOR_VAR_INDEX = 14;
	public static final int SHAPE_MAJOR_MAX_INDEX = 15;
	public static final int SHAPE_MAJOR_MIN_INDEX = 16;
	public static final int SHAPE_MINOR_INDEX = 17;
	public static final int SHAPE_MINOR_VAR_INDEX = 18;
	public static final int SHAPE_MINOR_MAX_INDEX = 19;
	public static final int SHAPE_MINOR_MIN_INDEX = 20;
	
	/**
	 * Holds all 21 indices in ascending order 0 to 20, so entries in both result lists always come
	 * out in this order.
	 */
	private static final int[] sensorIndices= {PRESSURE_INDEX, PRESSURE_VAR_INDEX, PRESSURE_MAX_INDEX, PRESSURE_MIN_INDEX,
		ACCELEROMETER_INDEX, ACCELEROMETER_VAR_INDEX, ACCELEROMETER_MAX_INDEX, ACCELEROMETER_MIN_INDEX,
		GYRO_INDEX, GYRO_VAR_INDEX, GYRO_MAX_INDEX, GYRO_MIN_INDEX,
		POINT_INDEX, SHAPE_MAJOR_INDEX, SHAPE_MAJOR_VAR_INDEX, SHAPE_MAJOR_MAX_INDEX,
		SHAPE_MAJOR_MIN_INDEX, SHAPE_MINOR_INDEX, SHAPE_MINOR_VAR_INDEX, SHAPE_MINOR_MAX_INDEX,
		SHAPE_MINOR_MIN_INDEX};
	
	
	/**
	 * Both arrays are public and are read at every index 0 to 20, so their length must stay at
	 * least 21.
	 */
	public int[] filteredValuesNoValue;
	public int[] filteredValuesZeroValue;
	
	public FilteredValues() {
		// Size 21 covers indices 0 through 20, and every counter starts at 0.
		filteredValuesNoValue = new int[21];
		filteredValuesZeroValue = new int[21];
		for (int i=0; i<filteredValuesNoValue.length; i++) {
			filteredValuesNoValue[i] = 0;
		}
		for (int j=0; j<filteredValuesZeroValue.length; j++) {
			filteredValuesZeroValue[j] = 0;
		}
	}
	
	/**
	 * Each field goes to exactly one of three outcomes or none: zero list, no-value list, or both.
	 * With filterCount 3, zero=1 and no=2 gives neither count alone reaching 3, but the sum does,
	 * so the field appears in both lists. With filterCount 0, every untouched counter of 0 passes
	 * the first test, so every field lands in the zero list.
	 */
	public JSONArray getFilteredValuesArray(int filterCount, boolean useSensorIndex) {
		JSONArray zeroAndNoValue = new JSONArray();
		JSONArray noValue = new JSONArray();
		JSONArray zeroValue = new JSONArray();
		for (int i : sensorIndices) {
			// The zero count is tested first, so zero=3 and no=5 with filterCount 3 puts the field
			// only in the zero list.
			if (filteredValuesZeroValue[i] >= filterCount) {
				if (useSensorIndex) {
					zeroValue.put(i);
				} else {
					zeroValue.put(getSensorKey(i));
				}
			} else {
				if (filteredValuesNoValue[i] >= filterCount) {
					if (useSensorIndex) {
						noValue.put(i);
					} else {
						noValue.put(getSensorKey(i));
					}
				} else if (filteredValuesZeroValue[i] + filteredValuesNoValue[i] >= filterCount) {
					if (useSensorIndex) {
						noValue.put(i);
						zeroValue.put(i);
					} else {
						noValue.put(getSensorKey(i));
						zeroValue.put(getSensorKey(i));
					}
					
				}
			}
		}
		// The result always has two elements, the zero list at position 0 and the no-value list at
		// position 1, even when both are empty.
		zeroAndNoValue.put(zeroValue);
		zeroAndNoValue.put(noValue);
		return zeroAndNoValue;
	}
	
	/**
	 * Returns the SensorDataFormat short key for an index from 0 to 20, for example 13 gives "sx".
	 * Any other index gives null, which cannot happen for the values in sensorIndices.
	 */
	private static String getSensorKey(int index) {
		String key;
		switch(index) {
		case PRESSURE_INDEX:
			key = SensorDataFormat.PRESSURE;
			break;
		case PRESSURE_VAR_INDEX:
			key = SensorDataFormat.PRESSURE_VAR;
			break;
		case PRESSURE_MAX_INDEX:
			key = SensorDataFormat.PRESSURE_MAX;
			break;
		case PRESSURE_MIN_INDEX:
			key = SensorDataFormat.PRESSURE_MIN;
			break;	
		case ACCELEROMETER_INDEX:
			key = SensorDataFormat.ACCELEROMETER;
			break;	
		case ACCELEROMETER_VAR_INDEX:
			key = SensorDataFormat.ACCELEROMETER_VAR;
			break;
		case ACCELEROMETER_MAX_INDEX:
			key = SensorDataFormat.ACCELEROMETER_MAX;
			break;
		case ACCELEROMETER_MIN_INDEX:
			key = SensorDataFormat.ACCELEROMETER_MIN;
			break;
		case GYRO_INDEX:
			key = SensorDataFormat.GYRO;
			break;
		case GYRO_VAR_INDEX:
			key = SensorDataFormat.GYRO_VAR;
			break;
		case GYRO_MAX_INDEX:
			key = SensorDataFormat.GYRO_MAX;
			break;
		case GYRO_MIN_INDEX:
			key = SensorDataFormat.GYRO_MIN;
			break;
		case POINT_INDEX:
			key = SensorDataFormat.POINT;
			break;
		case SHAPE_MAJOR_INDEX:
			key = SensorDataFormat.SHAPE_MAJOR;
			break;
		case SHAPE_MAJOR_VAR_INDEX:
			key = SensorDataFormat.SHAPE_MAJOR_VAR;
			break;
		case SHAPE_MAJOR_MAX_INDEX:
			key = SensorDataFormat.SHAPE_MAJOR_MAX;
			break;
		case SHAPE_MAJOR_MIN_INDEX:
			key = SensorDataFormat.SHAPE_MAJOR_MIN;
			break;
		case SHAPE_MINOR_INDEX:
			key = SensorDataFormat.SHAPE_MINOR;
			break;
		case SHAPE_MINOR_VAR_INDEX:
			key = SensorDataFormat.SHAPE_MINOR_VAR;
			break;
		case SHAPE_MINOR_MAX_INDEX:
			key = SensorDataFormat.SHAPE_MINOR_MAX;
			break;	
		case SHAPE_MINOR_MIN_INDEX:
			key = SensorDataFormat.SHAPE_MINOR_MIN;
			break;	
		default:
			key = null;
		}
		return key;
	}

	

}
