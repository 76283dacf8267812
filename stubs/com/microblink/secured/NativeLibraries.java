/* Stand-in for the scanning SDK's list of native libraries (the SDK is not served). */
package com.microblink.secured;

/**
 * Names of the native libraries the recognizers run in, first the engine itself.
 */
public final class NativeLibraries {

    public static final String[] NAMES = {"RecognizerEngine"};

    private NativeLibraries() {
    }
}
