/*
 * Creates a callback manager, registers a login callback on the shared LoginManager, then starts a
 * read-permission login. The SDK's answer comes back through onActivityResult, which forwards it
 * to the manager so that one of the three callback branches runs. Each branch reports to the
 * helper's sign-in callback when one is set, then closes this activity.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Runs the Facebook sign-in started by FacebookHelper.requestLogin and answers the helper's
 * FacebookSignInCallback. The extra "isNeedLogout" signs the current user out first.
 */
public class FacebookSignInActivity extends Activity {

    /**
     * Set in onCreate before the login starts; onActivityResult depends on it already existing.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same FacebookHelper object the rest of the layer uses, and the branches
        // below report back to it.
        final FacebookHelper helper = AGSHelper.getInstance().getFacebookHelper();
        // Initialises the Facebook SDK if no share has done it yet.
        helper.initFacebook(this);

        if (getIntent().getBooleanExtra("isNeedLogout", false)) {
            // Clears the SDK's current token and profile before the login below begins.
            LoginManager.getInstance().logOut();
        }

        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken accessToken = result.getAccessToken();
                AGSTester.printDebug("FacebookSignInActivity -> onSuccess():userId = " + accessToken.getUserId());
                // Stores the token in the helper so that it holds the signed-in account after this
                // activity is gone.
                helper.setAccessToken(accessToken);
                // The profile is fetched after the login, so it may not be there yet.
                Profile profile = Profile.getCurrentProfile();
                // With no profile yet, the nickname is an empty string rather than null.
                String nickName = (profile != null) ? profile.getName() : "";
                // The picture address is built from the user id alone; no request is made here.
                String picUrl = "http://graph.facebook.com/" + accessToken.getUserId() + "/picture?type=large";
                // Each branch checks for a callback first, so a sign-in started with no callback
                // set still finishes quietly.
                if (helper.getFacebookSignInCallback() != null) {
                    helper.getFacebookSignInCallback().onSuccess(accessToken.getUserId(), nickName, picUrl);
                }
                // Every branch finishes the activity, so the game's screen comes back whatever the
                // outcome.
                finish();
            }

            @Override
            public void onCancel() {
                AGSTester.printDebug("FacebookSignInActivity -> onCancel()");
                if (helper.getFacebookSignInCallback() != null) {
                    helper.getFacebookSignInCallback().onCancel();
                }
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                AGSTester.printDebug("FacebookSignInActivity -> onError():error = " + error.getMessage());
                if (helper.getFacebookSignInCallback() != null) {
                    helper.getFacebookSignInCallback().onError();
                }
                finish();
            }
        });
        // Asks only for the profile and friend-list read permissions; the result arrives through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The registered login callback only runs once this result has been handed to the manager.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
