/*
 * Lets a detector act as a recognizer by linking a native recognizer object to the native context
 * of a Java DetectorSettings. The Java object is also kept in a field so that writeToParcel can
 * send it and the parcel constructor can relink the copy it reads. Base recognizer settings are
 * neither written nor read here.
 */
package com.microblink.recognizers.detector;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.detectors.DetectorSettings;
import com.microblink.recognizers.settings.RecognizerSettings;

/**
 * Recognizer settings that wrap a {@link DetectorSettings} object.
 */
public class DetectorRecognizerSettings extends RecognizerSettings {

	public DetectorRecognizerSettings(DetectorSettings detectorSettings) {
		nativeHandle = nativeConstruct();
		setDetectorSettings(detectorSettings);
	}

	public static final Parcelable.Creator<DetectorRecognizerSettings> CREATOR = new Parcelable.Creator<DetectorRecognizerSettings>() {

		public DetectorRecognizerSettings createFromParcel(Parcel parcel) {
			return new DetectorRecognizerSettings(parcel);
		}

		public DetectorRecognizerSettings[] newArray(int size) {
			return new DetectorRecognizerSettings[size];
		}

	};
	
	/**
	 * Reads back exactly the one value that writeToParcel writes, in the same order.
	 */
	private DetectorRecognizerSettings(Parcel parcel) {
		nativeHandle = nativeConstruct();

		detectorSettings = parcel.readParcelable(DetectorSettings.class.getClassLoader());
		nativeSetDetectorSettings(nativeHandle, detectorSettings.getNativeContext());
	}
	
	/**
	 * 0 says the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeParcelable(detectorSettings, 0);
	}

	/**
	 * The null check runs before the field or the native link change, so a rejected call leaves
	 * the previous settings in place.
	 */
	public void setDetectorSettings(DetectorSettings detectorSettings) {
		if (detectorSettings == null) {
			throw new NullPointerException("DetectorSettings cannot be null!");
		}
		this.detectorSettings = detectorSettings;
		nativeSetDetectorSettings(nativeHandle, detectorSettings.getNativeContext());
	}

	private DetectorSettings detectorSettings = null;

	private static native long nativeConstruct();

	private static native void nativeSetDetectorSettings(long handle, long detectorContext);

}
