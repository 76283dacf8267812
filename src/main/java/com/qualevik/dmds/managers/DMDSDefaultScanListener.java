package com.qualevik.dmds.managers;

import com.qualevik.dmds.models.DMDSResult;
import com.qualevik.dmds.utils.DMDSError;

/**
 * Receives the outcome of a scan with the default overlay.
 */
public interface DMDSDefaultScanListener {

    /**
     * @param result the scanned document, with the face when one was found
     */
    void documentScanned(DMDSResult result);

    /**
     * @param error why the scan failed
     * @param result what was captured before the failure, or null
     */
    void documentScannedFailed(DMDSError error, DMDSResult result);
}
