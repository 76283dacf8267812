/*
 * Holds the four corner points of a detected outline and carries them across Android parcels. The
 * public constructor and the Parcel constructor fill the same four fields. CREATOR calls the
 * Parcel constructor, which must read the corners in the exact order writeToParcel writes them:
 * upper left, upper right, lower left, lower right.
 */
package com.qualevik.dmds.models;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Four corners of a document outline, in pixels.
 */
public class DMDSQuadrangle implements Parcelable {

    private Point upperLeft;
    private Point upperRight;
    private Point lowerLeft;
    private Point lowerRight;

    public DMDSQuadrangle(Point upperLeft, Point upperRight, Point lowerLeft, Point lowerRight) {
        this.upperLeft = upperLeft;
        this.upperRight = upperRight;
        this.lowerLeft = lowerLeft;
        this.lowerRight = lowerRight;
    }

    /**
     * Reads the four points back in the order writeToParcel wrote them. All four are Points, so
     * swapping any two reads would not fail; it would swap those corners.
     */
    protected DMDSQuadrangle(Parcel in) {
        upperLeft = in.readParcelable(Point.class.getClassLoader());
        upperRight = in.readParcelable(Point.class.getClassLoader());
        lowerLeft = in.readParcelable(Point.class.getClassLoader());
        lowerRight = in.readParcelable(Point.class.getClassLoader());
    }

    public static final Creator<DMDSQuadrangle> CREATOR = new Creator<DMDSQuadrangle>() {
        @Override
        public DMDSQuadrangle createFromParcel(Parcel in) {
            return new DMDSQuadrangle(in);
        }

        @Override
        public DMDSQuadrangle[] newArray(int size) {
            return new DMDSQuadrangle[size];
        }
    };

    public Point getUpperLeft() {
        return upperLeft;
    }

    public Point getUpperRight() {
        return upperRight;
    }

    public Point getLowerLeft() {
        return lowerLeft;
    }

    public Point getLowerRight() {
        return lowerRight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(upperLeft, flags);
        dest.writeParcelable(upperRight, flags);
        dest.writeParcelable(lowerLeft, flags);
        dest.writeParcelable(lowerRight, flags);
    }

    /**
     * Corners print in field order (upper left, upper right, lower left, lower right), which is
     * not a walk around the outline.
     */
    @Override
    public String toString() {
        return "DMDSQuadrangle{" + upperLeft + ", " + upperRight + ", " + lowerLeft + ", " + lowerRight + "}";
    }
}
