package com.landalio.mobilesdk;

/**
 * An interface implemented by all behave activity delegates.
 */
public interface IBehavioActivity {

	/** Call before an activity opens. */
	void onCreate(IBehavioActivityExtension extension);

	/** @see Activity#onDestroy() */
	void onDestroy();

	/** @see Activity#onPause() */
	void onPause();

	/** @see Activity#onResume() */
	void onResume();

	/** @see Activity#onRestart() */
	void onRestart();

	/** @see Activity#onStop() */
	void onStop();
}
