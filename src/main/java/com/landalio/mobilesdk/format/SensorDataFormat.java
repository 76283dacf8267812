/*
 * Defines two encodings for each of 21 sensor fields and converts between them. Each field has a
 * short string key and a compact integer code from 0 to 20. The integer codes equal the
 * FilteredValues *_INDEX constants, so an index from there is a compact name here. The two
 * conversion methods throw IllegalArgumentException on unknown input, while the two isSensor
 * overloads test the same sets without throwing, so a caller can check first to avoid the
 * exception.
 */
package com.landalio.mobilesdk.format;

public class SensorDataFormat {
	
	/**
	 * Most sensors get four keys: the base key, plus the same key with the suffix var, max or min.
	 */
	public static final String PRESSURE = "pr";
	public static final String PRESSURE_VAR = "prvar";
	public static final String PRESSURE_MAX = "prmax";
	public static final String PRESSURE_MIN = "prmin";
	/**
	 * These codes run 0 to 3 in the same order as PRESSURE_INDEX through PRESSURE_MIN_INDEX in
	 * FilteredValues.
	 */
	public static final int ALT_PRESSURE = 0;
	public static final int ALT_PRESSURE_VAR = 1;
	public static final int ALT_PRESSURE_MAX = 2;
	public static final int ALT_PRESSURE_MIN = 3;

	public static final String ACCELEROMETER = "ac";
	public static final String ACCELEROMETER_VAR = "acvar";
	public static final String ACCELEROMETER_MAX = "acmax";
	public static final String ACCELEROMETER_MIN = "acmin";
	public static final int ALT_ACCELEROMETER = 4;
	public static final int ALT_ACCELEROMETER_VAR = 5;
	public static final int ALT_ACCELEROMETER_MAX = 6;
	public static final int ALT_ACCELEROMETER_MIN = 7;

	public static final String GYRO = "gy";
	public static final String GYRO_VAR = "gyvar";
	public static final String GYRO_MAX = "gymax";
	public static final String GYRO_MIN = "gymin";
	public static final int ALT_GYRO = 8;
	public static final int ALT_GYRO_VAR = 9;
	public static final int ALT_GYRO_MAX = 10;
	public static final int ALT_GYRO_MIN = 11;

	/**
	 * Point has a single key and code, with no var, max or min forms.
	 */
	public static final String POINT = "pt";
	public static final int ALT_POINT = 12;

	public static final String SHAPE_MAJOR = "sx";
	public static final String SHAPE_MAJOR_VAR = "sxvar";
	public static final String SHAPE_MAJOR_MAX = "sxmax";
	public static final String SHAPE_MAJOR_MIN = "sxmin";
	public static final int ALT_SHAPE_MAJOR = 13;
	public static final int ALT_SHAPE_MAJOR_VAR = 14;
	public static final int ALT_SHAPE_MAJOR_MAX = 15;
	public static final int ALT_SHAPE_MAJOR_MIN = 16;
	
	public static final String SHAPE_MINOR = "sy";
	public static final String SHAPE_MINOR_VAR = "syvar";
	public static final String SHAPE_MINOR_MAX = "symax";
	public static final String SHAPE_MINOR_MIN = "symin";
	public static final int ALT_SHAPE_MINOR = 17;
	public static final int ALT_SHAPE_MINOR_VAR = 18;
	public static final int ALT_SHAPE_MINOR_MAX = 19;
	public static final int ALT_SHAPE_MINOR_MIN = 20;
	
	/**
	 * Neither this key nor FILTERED_VALUES_KEY is a sensor name, so isSensor(String) returns false
	 * for both.
	 */
	public static final String MISSING_SENSOR_KEY = "ms";
	
	public static final String FILTERED_VALUES_KEY = "fv";
	
	/**
	 * Matching is exact and case-sensitive against all 21 keys, so "PR" or "pr " returns false. A
	 * null argument throws NullPointerException because equals is called on it.
	 */
	public static boolean isSensor(String s) {
		 return (s.equals(ACCELEROMETER) || 
		    		s.equals(ACCELEROMETER_MAX) || 
		    		s.equals(ACCELEROMETER_MIN) || 
		    		s.equals(ACCELEROMETER_VAR) || 
		    		s.equals(GYRO) ||
		    		s.equals(GYRO_MAX) ||
		    		s.equals(GYRO_MIN) ||
		    		s.equals(GYRO_VAR) ||
		    		s.equals(POINT) ||
		    		s.equals(PRESSURE) ||
		    		s.equals(PRESSURE_MAX) ||
		    		s.equals(PRESSURE_MIN) ||
		    		s.equals(PRESSURE_VAR) ||
					s.equals(SHAPE_MAJOR) ||
					s.equals(SHAPE_MAJOR_MAX) ||
					s.equals(SHAPE_MAJOR_MIN) ||
					s.equals(SHAPE_MAJOR_VAR) ||
					s.equals(SHAPE_MINOR) ||
					s.equals(SHAPE_MINOR_MAX) ||
					s.equals(SHAPE_MINOR_MIN) ||
					s.equals(SHAPE_MINOR_VAR)
				);
	}
	
	/**
	 * Tests the key against each constant in turn and returns its code, for example "gymax" gives
	 * 10 and "sy" gives 17. Anything outside the 21 keys throws, and null throws
	 * NullPointerException from equals.
	 */
	public static int getCompactSensorName(String s) throws IllegalArgumentException {
		if (s.equals(ACCELEROMETER)) {
			return ALT_ACCELEROMETER;
		} else if (s.equals(ACCELEROMETER_VAR)) {
			return ALT_ACCELEROMETER_VAR;
		} else if (s.equals(ACCELEROMETER_MAX)) {
			return ALT_ACCELEROMETER_MAX;
		} else if (s.equals(ACCELEROMETER_MIN)) {
			return ALT_ACCELEROMETER_MIN;
		} else if (s.equals(GYRO)) {
			return ALT_GYRO;
		} else if (s.equals(GYRO_VAR)) {
			return ALT_GYRO_VAR;
		} else if (s.equals(GYRO_MIN)) {
			return ALT_GYRO_MIN;
		} else if (s.equals(GYRO_MAX)) {
			return ALT_GYRO_MAX;
		} else if (s.equals(POINT)) {
			return ALT_POINT;
		} else if (s.equals(PRESSURE)) {
			return ALT_PRESSURE;
		} else if (s.equals(PRESSURE_VAR)) {
			return ALT_PRESSURE_VAR;
		} else if (s.equals(PRESSURE_MAX)) {
			return ALT_PRESSURE_MAX;
		} else if (s.equals(PRESSURE_MIN)) {
			return ALT_PRESSURE_MIN;
		} else if (s.equals(SHAPE_MAJOR)) {
			return ALT_SHAPE_MAJOR;
		} else if (s.equals(SHAPE_MAJOR_VAR)) {
			return ALT_SHAPE_MAJOR_VAR;
		} else if (s.equals(SHAPE_MAJOR_MAX)) {
			return ALT_SHAPE_MAJOR_MAX;
		} else if (s.equals(SHAPE_MAJOR_MIN)) {
			return ALT_SHAPE_MAJOR_MIN;
		} else if (s.equals(SHAPE_MINOR)) {
			return ALT_SHAPE_MINOR;
		} else if (s.equals(SHAPE_MINOR_VAR)) {
			return ALT_SHAPE_MINOR_VAR;
		} else if (s.equals(SHAPE_MINOR_MAX)) {
			return ALT_SHAPE_MINOR_MAX;
		} else if (s.equals(SHAPE_MINOR_MIN)) {
			return ALT_SHAPE_MINOR_MIN;
		} else {
			// Callers that cannot rule out unknown keys should test isSensor(String) first or
			// catch this exception.
			throw new IllegalArgumentException("String value not a valid sensor name");
		}
	}

	/**
	 * Inverse of getCompactSensorName, for example 13 gives "sx". Every sensor key survives the
	 * round trip unchanged, so getSensorName(getCompactSensorName("acvar")) gives "acvar". Values
	 * such as -1 or 21 throw.
	 */
	public static String getSensorName(int i) throws IllegalArgumentException {
		if ((i == ALT_ACCELEROMETER)) {
			return ACCELEROMETER;
		} else if (i == ALT_ACCELEROMETER_VAR) {
			return ACCELEROMETER_VAR;
		} else if (i == ALT_ACCELEROMETER_MAX) {
			return ACCELEROMETER_MAX;
		} else if (i == ALT_ACCELEROMETER_MIN) {
			return ACCELEROMETER_MIN;
		} else if (i == ALT_GYRO) {
			return GYRO;
		} else if (i == ALT_GYRO_VAR) {
			return GYRO_VAR;
		} else if (i == ALT_GYRO_MIN) {
			return GYRO_MIN;
		} else if (i == ALT_GYRO_MAX) {
			return GYRO_MAX;
		} else if (i == ALT_POINT) {
			return POINT;
		} else if (i == ALT_PRESSURE) {
			return PRESSURE;
		} else if (i == ALT_PRESSURE_VAR) {
			return PRESSURE_VAR;
		} else if (i == ALT_PRESSURE_MAX) {
			return PRESSURE_MAX;
		} else if (i == ALT_PRESSURE_MIN) {
			return PRESSURE_MIN;
		} else if (i == ALT_SHAPE_MAJOR) {
			return SHAPE_MAJOR;
		} else if (i == ALT_SHAPE_MAJOR_VAR) {
			return SHAPE_MAJOR_VAR;
		} else if (i == ALT_SHAPE_MAJOR_MAX) {
			return SHAPE_MAJOR_MAX;
		} else if (i == ALT_SHAPE_MAJOR_MIN) {
			return SHAPE_MAJOR_MIN;
		} else if (i == ALT_SHAPE_MINOR) {
			return SHAPE_MINOR;
		} else if (i == ALT_SHAPE_MINOR_VAR) {
			return SHAPE_MINOR_VAR;
		} else if (i == ALT_SHAPE_MINOR_MAX) {
			return SHAPE_MINOR_MAX;
		} else if (i == ALT_SHAPE_MINOR_MIN) {
			return SHAPE_MINOR_MIN;
		} else {
			throw new IllegalArgumentException("Integer value not a valid sensor name");
		}
	}
	
	/**
	 * The 21 codes are exactly the integers 0 to 20, so this returns the same result as testing 0
	 * <= i && i <= 20.
	 */
	public static boolean isSensor(int i) {
		 return (i == ALT_ACCELEROMETER || 
		    		i == ALT_ACCELEROMETER_MAX || 
		    		i == ALT_ACCELEROMETER_MIN || 
		    		i == ALT_ACCELEROMETER_VAR || 
		    		i == ALT_GYRO ||
		    		i == ALT_GYRO_MAX ||
		    		i == ALT_GYRO_MIN ||
		    		i == ALT_GYRO_VAR ||
		    		i == ALT_POINT ||
		    		i == ALT_PRESSURE ||
		    		i == ALT_PRESSURE_MAX ||
		    		i == ALT_PRESSURE_MIN ||
		    		i == ALT_PRESSURE_VAR ||
					i == ALT_SHAPE_MAJOR ||
					i == ALT_SHAPE_MAJOR_MAX ||
					i == ALT_SHAPE_MAJOR_MIN ||
					i == ALT_SHAPE_MAJOR_VAR ||
					i == ALT_SHAPE_MINOR ||
					i == ALT_SHAPE_MINOR_MAX ||
					i == ALT_SHAPE_MINOR_MIN ||
					i == ALT_SHAPE_MINOR_VAR
				);
	}
}
