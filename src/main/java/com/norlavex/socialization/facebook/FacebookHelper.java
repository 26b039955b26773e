/*
 * Wraps the Facebook SDK in one shared instance for login hand-off, sharing, friend lists and game
 * invitations. checkState must run first, since every public action checks the readiness flag it
 * derives from the app's Facebook application id metadata. setAccessToken must also have been
 * called before friend lists, game requests or getFacebookUser do anything. initFacebook lazily
 * creates the SDK callback manager and the share callbacks, and results come back only if the host
 * passes onActivityResult through. A game request starts a chain of Graph lookups over its
 * recipients, one at a time, which ends in a single callback carrying the collected friends.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.norlavex.ags.R;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.socialization.interfaces.OnAGSResponseCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * This is the cursor of the invited-recipient lookup chain. It is static, so one chain at a
     * time shares it, and it is reset in the game request onSuccess.
     */
    private static int invitedFriendNum = 0;
    private static int invitedFriendIndex = 0;

    /**
     * This is the lazily created singleton returned by getInstance.
     */
    private static FacebookHelper instance = null;

    /**
     * Created once by initFacebook. Game request and share dialogs register on it, and
     * onActivityResult feeds it.
     */
    private CallbackManager mCallbackManager;
    private FacebookSignInCallback mFacebookSignInCallback = null;
    /**
     * This is either the callback passed to the requestShare overload or a default one built by
     * initFacebook. initFacebook builds the default only while this field is null.
     */
    private FacebookShareCallback mFacebookShareCallback = null;

    /**
     * Bridges SDK share results to whatever mFacebookShareCallback holds when the result arrives.
     */
    private FacebookCallback<Sharer.Result> mSharerResultCallback;
    private ShareDialog mShareDialog;

    /**
     * This is the activity that the default share callback finishes. requestShare sets it.
     */
    private Activity mActivity = null;

    /**
     * Set from outside through setAccessToken. Friend lists, game invitations and getFacebookUser
     * do nothing while it is null.
     */
    private AccessToken mAccessToken = null;

    private String mApplicationId = null;

    /**
     * Holds the result of the last friends request. It is null when the response had no data or
     * failed before the loop started.
     */
    private List<FacebookUserFriend> userFriendList = null;
    private List<FacebookInvitedFriend> invitedFriendList = null;

    /**
     * Set only by checkState. isReady returns it, and every public action checks it.
     */
    private boolean checkState = false;

    /**
     * Set by each requestGameInvitation. onRequestUserInfoCallback continues the lookup chain only
     * while this is non-null.
     */
    private OnAGSResponseCallback invitedUserInfoResponseCallback = null;
    /**
     * Holds the recipient ids of the last successful game request, in the order they are looked
     * up.
     */
    private List<String> toList = null;

    private FacebookHelper() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    /**
     * 遍历邀请列表中的请求接收人信息
     **/
    private void requestInvitedFriends(OnAGSResponseCallback invitedUserInfoResponseCallback) {
        // Runs one step of the chain. While the index is below the recipient count, it looks up
        // one id, and onRequestUserInfoCallback then advances the index and calls back here. Once
        // the index reaches the count, the collected list is reported with code 0. With 3
        // recipients, ids 0, 1 and 2 are looked up and the fourth call reports the list. A null or
        // empty recipient list reports nothing.
        if (toList != null && toList.size() > 0) {
            invitedFriendNum = toList.size();
            if (invitedFriendIndex < invitedFriendNum) {
                String id = toList.get(invitedFriendIndex);
                requestUserInfo(id, onRequestUserInfoCallback);
            } else {
                if (invitedUserInfoResponseCallback != null) {
                    invitedUserInfoResponseCallback.onResponse(0, invitedFriendList);
                }
            }
        }
    }

    /**
     * 获取使用该应用或网站的好友的信息
     **/
    private void requestUserFriends(Activity activity, final OnAGSResponseCallback callBack) {
        // The caller has already checked that mAccessToken is non-null. The Graph path is
        // /{userId}/friends with no extra fields, and the request completes asynchronously on the
        // SDK callback.
        AGSTester.printDebug("FacebookHelper -> requestUserFriends():userId = " + mAccessToken.getUserId());
        GraphRequest request = new GraphRequest(mAccessToken,
                "/" + mAccessToken.getUserId() + "/friends", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // An error response delivers null, not the list of an earlier call.
                        userFriendList = null;
                        try {
                            JSONObject jsonObject = response.getJSONObject();
                            if (jsonObject != null) {
                                // If data is missing, getJSONArray throws and the catch leaves the
                                // list null. If a later element fails, the friends added so far
                                // are still delivered.
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                // The return still runs the finally block, so an empty friend list
                                // is reported to the caller as null.
                                if (dataArray == null || dataArray.length() == 0) {
                                    userFriendList = null;
                                    return;
                                }
                                userFriendList = new ArrayList<FacebookUserFriend>();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    FacebookUserFriend friend = new FacebookUserFriend();
                                    friend.setUid(dataArray.getJSONObject(i).optString("id"));
                                    friend.setNickName(dataArray.getJSONObject(i).optString("name"));
                                    // The picture URL is built from the friend's id instead of
                                    // being read from the response.
                                    friend.setPicUrl(getUserPictureUrl(friend.getUid()));
                                    AGSTester.printDebug("FacebookHelper -> requestUserFriends():friend.getUid = " + friend.getUid());
                                    AGSTester.printDebug("FacebookHelper -> requestUserFriends():friend.getNickName() = " + friend.getNickName());
                                    AGSTester.printDebug("FacebookHelper -> requestUserFriends():friend.getPicUrl() = " + friend.getPicUrl());
                                    userFriendList.add(friend);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (callBack != null) {
                                // Code 0 is sent in every case, so callers must tell failure apart
                                // by a null list.
                                callBack.onResponse(0, userFriendList);
                            }
                        }

                    }
                }
        );
        request.executeAsync();
    }

    /**
     * 通过id获取用户的id、昵称和头像
     **/
    private void requestUserInfo(String id, OnRequestUserInfoCallback callback) {
        Bundle params = new Bundle();
        // Asks only for id, name and picture. The picture value is a nested object whose data.url
        // holds the image address.
        params.putString("fields", "id,name,picture");
        GraphRequest request = new GraphRequest(mAccessToken, "/" + id, params, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject();
                            if (jsonObject != null) {
                                String id = jsonObject.optString("id", "");
                                String name = jsonObject.optString("name", "");
                                String picture = jsonObject.optString("picture", "");
                                String picUrl = "";
                                // optString defaults to "", so this check always passes. When
                                // picture is absent, parsing "" throws, the catch runs and this
                                // recipient is not added.
                                if (picture != null) {
                                    JSONObject pictureJson = new JSONObject(picture);
                                    String data = pictureJson.optString("data", "");
                                    JSONObject pictureData = new JSONObject(data);
                                    picUrl = pictureData.optString("url", "");
                                }
                                FacebookInvitedFriend invitedFriend = new FacebookInvitedFriend();
                                invitedFriend.setUid(id);
                                invitedFriend.setNickName(name);
                                invitedFriend.setPicUrl(picUrl);
                                // invitedFriendList is created in the game request onSuccess before this
                                // chain starts.
                                invitedFriendList.add(invitedFriend);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether the lookup succeeded or not, so one failed recipient does
                        // not stall the chain.
                        if (callback != null) {
                            callback.onCompleted();
                        }
                    }
                }
        );
        request.executeAsync();
    }

    /**
     * 根据ID拼接用户大尺寸头像的url
     **/
    private String getUserPictureUrl(String id) {
        return "http://graph.facebook.com/" + id + "/picture?type=large";
    }

    /**
     * 分享图片
     **/
    private void shareImage(final Activity activity, String text, String imageFilePath) {
        // A null path does nothing, and no share callback fires, so the calling activity is not
        // finished.
        if (imageFilePath != null) {
            Bitmap image = BitmapFactory.decodeFile(imageFilePath);
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
            SharePhotoContent shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
            mShareDialog = new ShareDialog(activity);
            mShareDialog.registerCallback(mCallbackManager, mSharerResultCallback);
            // When the SDK reports it cannot show photo content, nothing is shown and no result
            // callback follows.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                mShareDialog.show(shareContent);
            }
        }
    }

    /**
     * 分享文字
     **/
    private void shareText(final Activity activity, String title, String text) {
        // Builds link content with only a title and description, and no URL.
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentTitle(title).setContentDescription(text).build();
        mShareDialog = new ShareDialog(activity);
        mShareDialog.registerCallback(mCallbackManager, mSharerResultCallback);
        mShareDialog.show(shareContent);
    }

    /**
     * 分享网页
     **/
    private void shareWebPage(final Activity activity, String title, String text,
                              String imageUrl, String linkUrl) {

        // Null title and text become empty strings so the builder always receives values.
        if (title == null) {
            title = "";
        }
        if (text == null) {
            text = "";
        }
        if (imageUrl == null || imageUrl.length() == 0) {
            imageUrl = "";
        }

        // Without a link, nothing is shared and no callback fires.
        if (linkUrl != null) {
            // The image is kept only when FormatUtil.isUrl accepts it; otherwise the card is built
            // without an image.
            if (!FormatUtil.isUrl(imageUrl)) {
                imageUrl = "";
            }
            ShareLinkContent shareContent = null;
            if (imageUrl != null && imageUrl.length() > 0) {
                shareContent = new ShareLinkContent.Builder()
                        .setContentTitle(title).setContentDescription(text)
                        .setImageUrl(Uri.parse(imageUrl))
                        .setContentUrl(Uri.parse(linkUrl)).build();
            } else {
                shareContent = new ShareLinkContent.Builder()
                        .setContentTitle(title).setContentDescription(text)
                        .setContentUrl(Uri.parse(linkUrl)).build();
            }
            mShareDialog = new ShareDialog(activity);
            mShareDialog.registerCallback(mCallbackManager, mSharerResultCallback);
            ShareDialog.canShow(ShareLinkContent.class);
            mShareDialog.show(shareContent);
        }
    }

    /**
     * Logs app activation only when ready; otherwise this is a no-op. deactivateApp below mirrors
     * it.
     */
    public void activateApp(Activity activity) {
        if (isReady()) {
            AppEventsLogger.activateApp(activity);
        }
    }

    public void checkState(Activity activity) {
        // A missing or empty application id leaves the helper not ready, which turns every gated
        // public method into a no-op.
        mApplicationId = AppUtil.getAppMeta(activity).getString("com.facebook.sdk.ApplicationId", null);
        if (FormatUtil.isEmpty(mApplicationId)) {
            AGSTester.printDebug("FacebookHelper -> checkState():resultCode = 1");
            checkState = false;
        } else {
            AGSTester.printDebug("FacebookHelper -> checkState():resultCode = 0");
            checkState = true;
        }
    }

    private boolean checkInstallation(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            // com.facebook.katana is the Facebook app's package. A NameNotFoundException means the
            // app is not installed and gives false.
            PackageInfo info = pm.getPackageInfo("com.facebook.katana", 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public void deactivateApp(Activity activity) {
        if (isReady()) {
            AppEventsLogger.deactivateApp(activity);
        }
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    public FacebookSignInCallback getFacebookSignInCallback() {
        return mFacebookSignInCallback;
    }

    public FacebookUser getFacebookUser() {
        FacebookUser fbU;
        // The uid and picture URL both come from the token's user id, so they are available as
        // soon as a token is set.
        if (!isReady() || mAccessToken == null) {
            return null;
        } else {
            fbU = new FacebookUser();
            fbU.setUid(mAccessToken.getUserId());
            // The profile is fetched after the login, so it may not be there yet.
            Profile profile = Profile.getCurrentProfile();
            fbU.setNickName((profile != null) ? profile.getName() : "");
            fbU.setPicUrl(getUserPictureUrl(mAccessToken.getUserId()));
        }
        return fbU;
    }

    public void getUserFriends(Activity activity, OnAGSResponseCallback callback) {
        // When the helper is not ready or has no token, the callback is never invoked.
        if (isReady()) {
            try {
                if (mAccessToken != null) {
                    requestUserFriends(activity, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initFacebook(Activity activity) {
        if (isReady()) {
            // The SDK is initialized only once, guarded by the callback manager still being null.
            if (mCallbackManager == null) {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
                mCallbackManager = CallbackManager.Factory.create();
            }
            // The default callback calls onShare with 4 as its first argument and 0, 1 or 2 for
            // success, cancel or error. It then finishes mActivity, which requestShare must
            // already have set.
            if (mFacebookShareCallback == null) {
                mFacebookShareCallback = new FacebookShareCallback() {

                    public void onSuccess() {
                        if (AGSHelper.onAGSShareCallback != null) {
                            AGSHelper.onAGSShareCallback.onShare(4, 0, "");
                        }
                        mActivity.finish();
                    }

                    public void onError(int errorCode, String errorMsg) {
                        if (AGSHelper.onAGSShareCallback != null) {
                            AGSHelper.onAGSShareCallback.onShare(4, 2, errorMsg);
                        }
                        mActivity.finish();
                    }

                    public void onCancel() {
                        if (AGSHelper.onAGSShareCallback != null) {
                            AGSHelper.onAGSShareCallback.onShare(4, 1, "");
                        }
                        mActivity.finish();
                    }
                };
            }
            // Recreated on every call. It reads mFacebookShareCallback at result time and passes
            // SDK errors on with code 2.
            mSharerResultCallback = new FacebookCallback<Sharer.Result>() {
                public void onSuccess(Sharer.Result result) {
                    AGSTester.printDebug("FacebookCallback<Sharer.Result> -> onSuccess()");
                    if (mFacebookShareCallback != null) {
                        mFacebookShareCallback.onSuccess();
                    }
                }

                public void onCancel() {
                    AGSTester.printDebug("FacebookCallback<Sharer.Result> -> onCancel()");
                    if (mFacebookShareCallback != null) {
                        mFacebookShareCallback.onCancel();
                    }
                }

                public void onError(FacebookException error) {
                    AGSTester.printDebug("FacebookCallback<Sharer.Result> -> onError():error = " + error.getMessage());
                    if (mFacebookShareCallback != null) {
                        mFacebookShareCallback.onError(2, error.getMessage());
                    }
                }

            };
        }
    }

    /**
     * Checks only the permissions denied in this login result, and gives false when the helper is
     * not ready.
     */
    public boolean isDeniedPermission(Activity activity, LoginResult result, String permissionString) {
        if (isReady()) {
            return result.getRecentlyDeniedPermissions().contains(permissionString);
        }
        return false;
    }

    public boolean isReady() {
        return checkState;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isReady()) {
            // initFacebook sets this callback together with mCallbackManager, so the check keeps
            // the manager call from running before either exists.
            if (mSharerResultCallback != null) {
                AGSTester.printDebug("FacebookHelper -> onActivityResult():requestCode = " + requestCode);
                AGSTester.printDebug("FacebookHelper -> onActivityResult():resultCode = " + resultCode);
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void requestGameInvitation(Activity activity, String title, String message,
                                      OnAGSResponseCallback invitedUserInfoResponseCallback) {
        // Without readiness or a token, nothing happens and the callback is never called.
        if (isReady() && mAccessToken != null) {
            this.invitedUserInfoResponseCallback = invitedUserInfoResponseCallback;
            // Ensures the callback manager exists before the dialog registers on it.
            initFacebook(activity);
            GameRequestDialog requestDialog = new GameRequestDialog(activity);
            requestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    // Resets the list and both counters before the chain starts, so a second
                    // invitation does not append to the first.
                    invitedFriendList = new ArrayList<FacebookInvitedFriend>();
                    invitedFriendIndex = 0;
                    invitedFriendNum = 0;
                    toList = result.getRequestRecipients();
                    AGSTester.printDebug("GameRequestDialog.Result -> onSuccess()");
                    // Cancel and error only log, so the caller hears nothing in those cases.
                    if (toList != null) {
                        requestInvitedFriends(FacebookHelper.this.invitedUserInfoResponseCallback);
                    }
                }

                @Override
                public void onCancel() {
                    AGSTester.printDebug("GameRequestDialog.Result -> onCancel()");
                }

                @Override
                public void onError(FacebookException error) {
                    AGSTester.printDebug("GameRequestDialog.Result -> onError():message = " + error.getMessage());
                }
            });

            GameRequestContent.Builder builder = new GameRequestContent.Builder();
            if (title != null) {
                builder.setTitle(title);
            }
            if (message != null) {
                builder.setMessage(message);
            }
            GameRequestContent content = builder.build();
            requestDialog.show(content);
        }
    }

    public void requestLogin(Activity context, boolean clearLogin, FacebookSignInCallback mFacebookSignInCallback) {
        if (isReady()) {
            // The callback is stored where getFacebookSignInCallback returns it. With a null
            // context it is stored but no sign-in screen opens.
            this.mFacebookSignInCallback = mFacebookSignInCallback;
            if (context != null) {
                Intent intent = new Intent(context, FacebookSignInActivity.class);
                // Carries clearLogin to the sign-in activity under the isNeedLogout key.
                intent.putExtra("isNeedLogout", clearLogin);
                context.startActivity(intent);
            }
        }
    }

    public void requestPermission(Activity activity, String permissionString) {
        if (isReady()) {
            // Requests one read permission through LoginManager. Its result comes back through the
            // activity result flow.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissionString));
        }
    }

    public void requestShare(Activity activity, String shareTitle, String shareText,
                             String shareImageFilePath, String shareLink) {
        if (isReady()) {
            AGSTester.printDebug("FacebookHelper -> requestShare():shareTitle = " + shareTitle);
            AGSTester.printDebug("FacebookHelper -> requestShare():shareText = " + shareText);
            AGSTester.printDebug("FacebookHelper -> requestShare():shareImageFilePath = " + shareImageFilePath);
            AGSTester.printDebug("FacebookHelper -> requestShare():shareLink = " + shareLink);
            // Stored so the default share callback can finish this activity once the share ends.
            mActivity = activity;

            try {
                initFacebook(activity);
                if (checkInstallation(activity)) {
                    // Chooses the share type from which arguments are present. Text alone gives a
                    // text share, and an image without a link gives an image share. Any link gives
                    // a web page share, with the image path passed as the image URL. For example,
                    // text "hi" alone shares text, while image "/a.png" with a link shares a page.
                    // Null text with no image or link shares nothing.
                    if (shareText != null && shareImageFilePath == null && shareLink == null) {
                        shareText(activity, shareTitle, shareText);
                    } else if (shareImageFilePath != null && shareLink == null) {
                        shareImage(activity, shareText, shareImageFilePath);
                    } else if (shareLink != null) {
                        shareWebPage(activity, shareTitle, shareText, shareImageFilePath, shareLink);
                    }
                } else {
                    // When the Facebook app is missing, the user sees a toast and no share
                    // callback fires.
                    LogUtil.toast(activity, activity.getString(R.string.egls_share_fb_uninstalled));
                }
            } catch (Exception e) {
                // Exceptions from the SDK calls are caught here, so a share failure does not
                // propagate to the caller.
                e.printStackTrace();
            }
        }
    }

    public void requestShare(Activity activity, String shareTitle, String shareText,
                             String shareImageFilePath, String shareLink, FacebookShareCallback mFacebookShareCallback) {
        // The callback replaces any earlier one and stays for later shares, because initFacebook
        // keeps a non-null one.
        this.mFacebookShareCallback = mFacebookShareCallback;
        requestShare(activity, shareTitle, shareText, shareImageFilePath, shareLink);
    }

    /**
     * This is normally set after login. Friend lists, invitations and getFacebookUser depend on
     * it.
     */
    public void setAccessToken(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public interface FacebookShareCallback {

        public void onSuccess();

        public void onError(int errorCode, String errorMsg);

        public void onCancel();

    }

    public interface FacebookSignInCallback {

        public void onSuccess(String uid, String nickName, String picUrl);

        public void onCancel();

        public void onError();

    }

    public interface OnRequestUserInfoCallback {

        void onCompleted();

    }

    /**
     * Advances the shared index and continues the chain. If invitedUserInfoResponseCallback is
     * null, the chain stops after the first lookup and nothing is reported.
     */
    private OnRequestUserInfoCallback onRequestUserInfoCallback = new OnRequestUserInfoCallback() {
        @Override
        public void onCompleted() {
            if (invitedUserInfoResponseCallback != null) {
                invitedFriendIndex = invitedFriendIndex + 1;
                requestInvitedFriends(invitedUserInfoResponseCallback);
            }
        }
    };

}
