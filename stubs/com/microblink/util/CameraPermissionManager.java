/* Stand-in for the scanning SDK's camera permission helper (the SDK is not served). */
package com.microblink.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks the user for the camera permission on behalf of a scan screen.
 */
public class CameraPermissionManager {

    private static final int REQUEST_CAMERA = 0x4d42;

    private final Activity activity;

    public CameraPermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The stand-in shows no permission overlay of its own: the system dialog asks instead.
     *
     * @return always null
     */
    public View getAskPermissionOverlay() {
        return null;
    }

    public void askForCameraPermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            Log.i(this, "Camera permission granted: {}",
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
