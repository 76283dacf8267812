/* Stand-in for the scanning SDK's viewfinder presets (the SDK is not served). */
package com.microblink.view.viewfinder.quadview;

/**
 * Look of the viewfinder quadrilateral.
 */
public enum QuadViewPreset {
    DEFAULT_CORNERS_FROM_SCAN_ACTIVITY
}
