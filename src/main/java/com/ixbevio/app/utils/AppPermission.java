/*
 * Checks and requests runtime permission groups for storage, location, phone state and camera. The
 * request methods gather every group that is not fully granted into one array and make a single
 * request with REQUEST_CODE. The outcome arrives in the activity's permission result callback.
 * isNeedApplyPermissions() checks the three non-camera groups and also records the result in
 * AppSession as the lockscreen setting, so calling it updates that stored flag.
 */
package com.ixbevio.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AppPermission {
    /**
     * Activities match this code in their result callback to recognize answers to these requests.
     */
    public static final int REQUEST_CODE = 1001;

    private static final String[] STORAGE_PERMISSIONS = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] LOCATION_PERMISSIONS = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private static final String[] PHONE_PERMISSIONS = {
        Manifest.permission.READ_PHONE_STATE
    };

    private static final String[] CAMERA_PERMISSIONS = {
        Manifest.permission.CAMERA
    };

    /**
     * Nothing is requested when all three groups are granted. If only coarse location is denied,
     * both location permissions are requested again, since a group counts as granted only when
     * every member is granted.
     */
    public static void requestPermissionsIfNecesary(Activity activity) {
        List<String> permissions = new ArrayList<>();

        if (!hasStoragePermissions(activity)) {
            permissions.addAll(Arrays.asList(STORAGE_PERMISSIONS));
        }

        if (!hasLocationPermissions(activity)) {
            permissions.addAll(Arrays.asList(LOCATION_PERMISSIONS));
        }

        if (!hasPhonePermissions(activity)) {
            permissions.addAll(Arrays.asList(PHONE_PERMISSIONS));
        }

        if (!permissions.isEmpty()) {
            String[] valueOfPermissions = permissions.toArray(new String[permissions.size()]);

            ActivityCompat.requestPermissions(activity, valueOfPermissions, REQUEST_CODE);
        }

    }

    /**
     * Used where the camera is needed: it combines storage and camera, independently of location
     * and phone.
     */
    public static void requestCameraPermissionsIfNecesary(Activity activity) {
        List<String> permissions = new ArrayList<>();

        if (!hasStoragePermissions(activity)) {
            permissions.addAll(Arrays.asList(STORAGE_PERMISSIONS));
        }

        if (!hasCameraPermissions(activity)) {
            permissions.addAll(Arrays.asList(CAMERA_PERMISSIONS));
        }

        if (!permissions.isEmpty()) {
            String[] valueOfPermissions = permissions.toArray(new String[permissions.size()]);

            ActivityCompat.requestPermissions(activity, valueOfPermissions, REQUEST_CODE);
        }

    }

    public static boolean isNeedApplyPermissions(Activity activity) {

        boolean isEnabled = hasStoragePermissions(activity)
                            && hasLocationPermissions(activity)
                            && hasPhonePermissions(activity);

        // This is written on every call, so the stored lockscreen flag follows the current grants;
        // camera is not part of this check.
        AppSession.putBoolean(AppSession.Key.SettingLockscreenEnabled, isEnabled);

        return !isEnabled;
    }

    public static boolean hasStoragePermissions(Activity activity) {
        return hasPermissions(activity, STORAGE_PERMISSIONS);
    }

    public static boolean hasLocationPermissions(Activity activity) {
        return hasPermissions(activity, LOCATION_PERMISSIONS);
    }

    public static boolean hasPhonePermissions(Activity activity) {
        return hasPermissions(activity, PHONE_PERMISSIONS);
    }

    public static boolean hasCameraPermissions(Activity activity) {
        return hasPermissions(activity, CAMERA_PERMISSIONS);
    }

    /**
     * Checks every permission without stopping early; an empty array returns true.
     */
    private static boolean hasPermissions(Activity activity, String[] permissions) {
        boolean haveaccess = true;

        for (String permission : permissions) {
            haveaccess &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }

        return haveaccess;
    }
}
