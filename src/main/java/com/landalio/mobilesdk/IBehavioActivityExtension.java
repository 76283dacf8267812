package com.landalio.mobilesdk;

/**
 * Implemented by activities that collect behaviour data; the delegate calls initActivity() once
 * during onCreate, before collection starts.
 */
public interface IBehavioActivityExtension {

	/** Sets up the activity's views, for example with setContentView. */
	void initActivity();
}
