/* Stand-in for the scanning SDK's camera setting CameraAspectMode (the SDK is not served). */
package com.microblink.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How the camera preview fills the view.
 */
public enum CameraAspectMode implements Parcelable {
    ASPECT_FILL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<CameraAspectMode> CREATOR = new Creator<CameraAspectMode>() {
        @Override
        public CameraAspectMode createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public CameraAspectMode[] newArray(int size) {
            return new CameraAspectMode[size];
        }
    };
}
