/*
 * Holds the key names for a header entry and a model string built from the device's build
 * properties.
 */
package com.landalio.mobilesdk.format;

import android.os.Build;

public class HeaderArrayValues {
	/* Header Array keys*/
	public static final String HEADER_ARRAY_KEY = "bi";
	public static final String VERSION_OBJECT_MODEL_KEY = "model";
	public static final String VERSION_OBJECT_VERSION_KEY = "version";

	/* Header Array values*/
	public static final String HEADER_OS_STRING = "android";
	/**
	 * Built once when the class loads, for example "android-13 brand:device", with the char ':'
	 * appended as text.
	 */
	public static final String MODEL_STRING = HEADER_OS_STRING + "-" + Build.VERSION.RELEASE + " " + Build.BRAND + ':' + Build.DEVICE;

}
