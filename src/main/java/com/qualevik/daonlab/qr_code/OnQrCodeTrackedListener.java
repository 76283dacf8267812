package com.qualevik.daonlab.qr_code;

/**
 * This interface is here to pass the QrCodeString from the Tracker to the BarcodeDectector.
 *
 */

public interface OnQrCodeTrackedListener {

    /**
     * Receives a non-empty raw QR value.
     */
    void onQrCodeTracked(String qrCodeString);

}
