package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norlavex.support.interfaces.OnPermissionCallback;

import java.util.HashMap;

/**
 * Runtime permission requests answered through OnPermissionCallback. The activity must forward
 * onRequestPermissionsResult here.
 */
public class PermissionUtil {

    private static final int REQUEST_CODE_PERMISSION = 0x0E65;

    private static boolean isNecessary = false;
    private static HashMap<String, OnPermissionCallback> pendingCallbacks = new HashMap<String, OnPermissionCallback>();

    /**
     * While set, a refused permission that may still be asked again is answered with onContinue
     * instead of onClosed.
     */
    public static void setNecessary(boolean necessary) {
        isNecessary = necessary;
    }

    /**
     * An empty name or a granted permission answers onActive at once; otherwise the user is asked
     * and the answer comes through onRequestPermissionsResult.
     */
    public static void request(Activity activity, String permission, OnPermissionCallback callback) {
        if (check(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onActive(activity, permission);
            return;
        }

        pendingCallbacks.put(permission, callback);
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE_PERMISSION);
    }

    /**
     * PERMISSION_GRANTED or PERMISSION_DENIED; an empty name counts as granted.
     */
    public static int check(Activity activity, String permission) {
        if (permission.length() == 0) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return activity.checkSelfPermission(permission);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Nothing is requested through activity results.
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }

        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            String permission = permissions[i];
            OnPermissionCallback callback = pendingCallbacks.remove(permission);
            if (callback == null) {
                continue;
            }

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callback.onActive(activity, permission);
            } else if (isNecessary && activity.shouldShowRequestPermissionRationale(permission)) {
                callback.onContinue(activity, permission);
            } else {
                callback.onClosed(activity, permission, !activity.shouldShowRequestPermissionRationale(permission));
            }
        }
    }
}
