package com.norlavex.socialization.google.play;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.norlavex.socialization.components.AGSTester;

/**
 * Google Play billing. Ready when the Play Store app is installed.
 */
public class GooglePlayHelper {

    private boolean checkState = false;

    public void checkState(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.android.vending", 0);
            checkState = true;
        } catch (PackageManager.NameNotFoundException e) {
            checkState = false;
        }
        AGSTester.printDebug("GooglePlayHelper -> checkState():resultCode = " + (checkState ? 0 : 1));
    }

    /**
     * No billing connection stays open in this build; the helper is simply not ready any more.
     */
    public void disposeWhenFinished() {
        checkState = false;
        AGSTester.printDebug("GooglePlayHelper -> disposeWhenFinished()");
    }
}
