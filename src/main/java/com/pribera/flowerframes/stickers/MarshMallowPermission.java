/*
 * Wraps one activity to check for, and to ask for, the write-external-storage runtime permission.
 * The user's answer reaches that activity's onRequestPermissionsResult under request code 2.
 */
package com.pribera.flowerframes.stickers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission check and request for writing to external storage (Android 6 and later).
 */
public class MarshMallowPermission {
    /**
     * The activity's permission callback gets this code back, which tells this request apart from
     * any other.
     */
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    private Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionForExternalStorage() {
        // This only reads the current state and never prompts the user, so call
        // requestPermissionForExternalStorage when it returns false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForExternalStorage() {
        // Returns at once; the grant or denial arrives later through the activity's callback.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }
}
