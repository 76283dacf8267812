/* Stand-in for the scanning SDK's orientation error (the SDK is not served). */
package com.microblink.view;

/**
 * The recognizers need landscape and the screen is not in landscape.
 */
public class NonLandscapeOrientationNotSupportedException extends RuntimeException {
}
