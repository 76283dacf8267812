/* Stand-in for the scanning SDK's orientation listener (the SDK is not served). */
package com.microblink.view;

import com.microblink.hardware.orientation.Orientation;

/**
 * Decides whether the scan screen may follow the device into an orientation.
 */
public interface OrientationAllowedListener {
    boolean isOrientationAllowed(Orientation orientation);
}
