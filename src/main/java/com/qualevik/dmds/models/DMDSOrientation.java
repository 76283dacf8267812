package com.qualevik.dmds.models;

import com.microblink.hardware.orientation.Orientation;

/**
 * Device orientation as the scanning module reports it.
 */
public enum DMDSOrientation {
    DMDS_ORIENTATION_PORTRAIT,
    DMDS_ORIENTATION_PORTRAIT_UPSIDE,
    DMDS_ORIENTATION_LANDSCAPE_LEFT,
    DMDS_ORIENTATION_LANDSCAPE_RIGHT,
    DMDS_ORIENTATION_UNKNOWN;

    /**
     * @param orientation orientation of the scanning library
     * @return the matching orientation, unknown for null
     */
    public static DMDSOrientation fromOrientation(Orientation orientation) {
        // A null orientation maps to unknown rather than throwing, since a switch on a null enum
        // throws NullPointerException.
        if (orientation == null) {
            return DMDS_ORIENTATION_UNKNOWN;
        }
        switch (orientation) {
            case ORIENTATION_PORTRAIT:
                return DMDS_ORIENTATION_PORTRAIT;
            case ORIENTATION_PORTRAIT_UPSIDE:
                return DMDS_ORIENTATION_PORTRAIT_UPSIDE;
            case ORIENTATION_LANDSCAPE_LEFT:
                return DMDS_ORIENTATION_LANDSCAPE_LEFT;
            case ORIENTATION_LANDSCAPE_RIGHT:
                return DMDS_ORIENTATION_LANDSCAPE_RIGHT;
            // Any other value of the library's orientation also maps to unknown.
            default:
                return DMDS_ORIENTATION_UNKNOWN;
        }
    }
}
