/*
 * Asks AGSHelper whether the Google Play services package is installed and stores the answer in
 * checkState, which each call to checkState refreshes.
 */
package com.norlavex.socialization.google.signin;

import android.app.Activity;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;

/**
 * Google sign-in. Ready when Google Play services are installed.
 */
public class GoogleSignInHelper {

    private boolean checkState = false;

    public void checkState(Activity activity) {
        checkState = AGSHelper.getInstance().isGooglePlayServicesAvailable(activity);
        // The log shows 0 when the services package was found and 1 when it was not.
        AGSTester.printDebug("GoogleSignInHelper -> checkState():resultCode = " + (checkState ? 0 : 1));
    }
}
