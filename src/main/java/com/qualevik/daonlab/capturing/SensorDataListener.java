/*
 * Callbacks that receive the device pitch and roll as floats, and whether the device is upright.
 */
package com.qualevik.daonlab.capturing;

public interface SensorDataListener {

    void deviceCorrectionAngle(float pitch, float roll);

    void isDeviceUpright(boolean isUpright);
}
