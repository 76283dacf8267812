/*
 * Callbacks for submitting a string result, and for starting or resetting behavior capture with a
 * time value and an auto-start flag.
 */
package com.qualevik.daonlab.capturing;

public interface OnResultSubmitListener {

    void submitStringResult(String result);

    void startBehaviorCaptureState(long measureTime, boolean canAutoStart);

    void resetBehaviorCaptureStateResult(long result, boolean isAutoStart);
}
