package com.norlavex.socialization.google.games;

import android.app.Activity;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;

/**
 * Google Play Games (achievements). Ready when Google Play services are installed; this build has
 * no Games client, so achievements are never initialised or signed in.
 */
public class GoogleGamesHelper {

    private boolean checkState = false;
    private boolean isInitAchievement = false;
    private boolean isSignInAchievement = false;

    public void checkState(Activity activity) {
        checkState = AGSHelper.getInstance().isGooglePlayServicesAvailable(activity);
        AGSTester.printDebug("GoogleGamesHelper -> checkState():resultCode = " + (checkState ? 0 : 1));
    }

    public boolean isInitAchievement() {
        return isInitAchievement;
    }

    public boolean isSignInAchievement() {
        return isSignInAchievement;
    }

    public void disconnectAchievement() {
        isSignInAchievement = false;
        AGSTester.printDebug("GoogleGamesHelper -> disconnectAchievement()");
    }
}
