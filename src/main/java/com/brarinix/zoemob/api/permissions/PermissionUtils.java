package com.brarinix.zoemob.api.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for runtime permission checks and requests. Below API 23 every check passes and
 * every request does nothing, because permissions are granted at install there.
 */
public final class PermissionUtils {

    private static final Map<String, Integer> permissionCodes = new HashMap<>();

    /**
     * Checks one permission for the calling process or this app. Below API 23 it returns true
     * without consulting the context.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermissions = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermissions = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermissions;
    }

    /**
     * Ensures that location permissions have been granted
     *
     * @param context the application context
     * @return true if the location permission has been granted
     */
    public static boolean hasLocationPermissions(Context context) {
        if (context == null) {
            return false;
        }
        // && binds tighter than ||, so below API 23 this is true outright. Otherwise both fine and
        // coarse location must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Ensures that background location permission has been granted on Android Q and above.
     * On versions below Q, where that permission does not exist, it defaults to true
     *
     * @param context the application context
     * @return true if background location has been granted
     */
    public static boolean hasBackgroundLocationPermission(Context context) {
        if (context == null) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * A null fragment is ignored. The result arrives in the fragment's onRequestPermissionsResult
     * under code 5001.
     */
    public static void requestFragmentPermissions(Fragment fragment, @NonNull final String[] permissionsList) {
        if (fragment == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fragment.requestPermissions(permissionsList, 5001);
        }
    }

    /**
     * Every request in this class uses code 5001, so a result handler cannot tell the requests
     * apart by code alone.
     */
    public static void requestActivityPermissions(Activity activity, @NonNull final String[] permissionsList) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissionsList, 5001);
        }
    }

    /**
     * An empty array yields true. The loop stops at the first permission that is not granted.
     */
    public static boolean hasAllPermissions(Context context, String[] allPermissions) {
        for (final String permission : allPermissions) {
            if (!PermissionUtils.hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the write storage permission has been granted and requests it
     * if not.
     *
     * @param activity the activity that requests the permission
     */
    public static void requestWriteStoragePermission(Activity activity) {
        if (activity == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Check if the write storage permission has been granted
            if (PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            } else {
                activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 5001);
            }

        }
    }
}
