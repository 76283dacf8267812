/*
 * Stand-in for the scanning SDK's native library loader (the SDK is not served). The engine
 * library does not exist on these machines: on a device loading fails and isLoaded() is false;
 * under Robolectric with instrumentedPackages=com.microblink, System.loadLibrary is a no-op and
 * the recognizers' native methods return default values.
 */
package com.microblink.secured;

/**
 * Loads the recognizer engine once and tells whether that worked.
 */
public final class NativeLibraryState {

    private static final boolean LOADED = load();

    private NativeLibraryState() {
    }

    public static boolean isLoaded() {
        return LOADED;
    }

    private static boolean load() {
        try {
            System.loadLibrary(NativeLibraries.NAMES[0]);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
