/* Stand-in for the scanning SDK's recognizer start-up error (the SDK is not served). */
package com.microblink.recognition;

/**
 * A native recognizer could not be started.
 */
public class RecognizerError extends RuntimeException {
}
