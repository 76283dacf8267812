/* Stand-in for the scanning SDK's licence error (the SDK is not served). */
package com.microblink.recognition;

/**
 * Thrown when a licence key is refused.
 */
public class InvalidLicenceKeyException extends RuntimeException {

    public InvalidLicenceKeyException(String message) {
        super(message);
    }
}
