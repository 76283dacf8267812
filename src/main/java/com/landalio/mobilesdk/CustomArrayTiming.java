package com.landalio.mobilesdk;

import org.json.JSONArray;

/**
 * Holds a field name, a tag and the events array reference it was given. The owner's later appends
 * to that same array are visible through getEvents.
 */
final class CustomArrayTiming {

	/** Timing step label / tag */
	private String fieldName;

	/** Timing step tag */
	private String tag;

	/** Timing step special events */
	private JSONArray events;

	/** Constructor **/
	CustomArrayTiming(String fieldName, String tag, JSONArray events) {
		this.fieldName = fieldName;
		this.tag = tag;
		this.events = events;
	}

	/** Gets the Timing step tag **/
	public final String getTag() {
		return tag;
	}

	/** Gets the Timing step label / tag */
	public final String getFieldName() {
		return fieldName;
	}

	/** Gets Timing step special events */
	public final JSONArray getEvents() {
		return events;
	}
}
