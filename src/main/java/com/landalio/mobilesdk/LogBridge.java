package com.landalio.mobilesdk;

import android.content.Context;

/**
 * A wrapper class for logging; all logging methods are empty in this build.
 */
public final class LogBridge {

	////////////////////////// service initialization //////////////////////////

	/** Verbose logging flag. */
	public static final boolean VERBOSELOG = false;

	/** Info logging flag. */
	public static final boolean INFOLOG = false;

	/** Debug logging flag. */
	public static final boolean DEBUGLOG = false;

	/** A static instance. */
	private static LogBridge instance = new LogBridge();

	/**
	 * Private, so instances come only from the static field and init.
	 */
	private LogBridge() {
	}

	/** Recreates the static instance; the context is not used. */
	public static final void init(Context context) {
		// The class holds no state, so this only allocates a new instance.
		instance = new LogBridge();
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

	////////////////////////// logger wrappers //////////////////////////

	public static final void d(String msg, String obj) {
	}

	/**
	 * All wrappers are empty, so any message built for them is discarded and has no side effect.
	 */
	public static final void e(String msg, String obj) {
	}

	public static final void e(String msg, String obj, Throwable t) {
	}

	public static final void i(String msg, String obj) {
	}

	public static final void v(String msg, String obj) {
	}

	public static final void w(String msg, String obj) {
	}

	public static final void w(String msg, String obj, Throwable t) {
	}

	public static final void w(String msg, Throwable t) {
	}
}
