/* Stand-in for the scanning SDK's "scanning not available" error (the SDK is not served). */
package com.microblink.recognition;

import com.microblink.view.NotSupportedReason;

/**
 * Scanning cannot run here, for the reason given.
 */
public class FeatureNotSupportedException extends RuntimeException {

    private final NotSupportedReason reason;

    public FeatureNotSupportedException(NotSupportedReason reason) {
        super("Scanning not supported: " + reason);
        this.reason = reason;
    }

    public NotSupportedReason getReason() {
        return reason;
    }
}
