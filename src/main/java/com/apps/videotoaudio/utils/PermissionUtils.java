package com.apps.videotoaudio.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that are not granted yet and calls PermissionGranted once all of them
 * are, either at once or from the activity's onRequestPermissionsResult.
 */
public class PermissionUtils {

    public interface PermissionResultCallback {
        void PermissionGranted();
    }

    private static final int REQUEST_CODE_PERMISSIONS = 1;
    private Activity activity;
    private PermissionResultCallback callback;

    public PermissionUtils(Activity activity, PermissionResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void check_permission(List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            callback.PermissionGranted();
        else
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    /**
     * An empty result means the request was cancelled; any refusal leaves the callback uncalled.
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        if (grantResults.length == 0)
            return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return;
        }
        callback.PermissionGranted();
    }
}
