package com.qualevik.daonlab.managers.permision;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {

    /**
     * Request code the activity gets back in onRequestPermissionsResult.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 300;

    /**
     * Returns true when the app may write to external storage. Otherwise the permission is asked
     * for and false is returned.
     */
    public static boolean isStoragePermissionGranted(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous. False here only means not granted yet, and the answer
        // arrives through the activity's onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        return false;
    }
}
