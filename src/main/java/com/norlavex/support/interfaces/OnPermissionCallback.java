package com.norlavex.support.interfaces;

import android.app.Activity;

/**
 * Answer of PermissionUtil.request for one permission.
 */
public interface OnPermissionCallback {

    /**
     * The permission was refused, but it is necessary and the user may still be asked again.
     */
    void onContinue(Activity activity, String permission);

    /**
     * The permission was refused. isRationaleClosed is true when the system will not show the
     * prompt again ("don't ask again").
     */
    void onClosed(Activity activity, String permission, boolean isRationaleClosed);

    /**
     * The permission is granted.
     */
    void onActive(Activity activity, String permission);
}
