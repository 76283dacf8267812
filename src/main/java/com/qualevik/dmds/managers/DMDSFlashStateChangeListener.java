package com.qualevik.dmds.managers;

/**
 * Told whether switching the torch succeeded.
 */
public interface DMDSFlashStateChangeListener {

    /**
     * @param success true when the torch took the requested state
     */
    void onOperationDone(boolean success);
}
