/*
 * Wraps the Tencent QQ SDK for sign-in and sharing, turning SDK listener events into this module's
 * own callbacks, held by one shared instance. checkState must run first to read the QQ app id from
 * app metadata; logins and shares do nothing until it succeeds. requestLogin and requestShare
 * store the caller's callback, build the SDK instance and listeners on first use through
 * initTencent, then start the SDK flow. The SDK's answers arrive through the host activity's
 * onActivityResult, which routes login and share request codes to the matching listener. A
 * completed login then fetches the user info before the sign-in callback receives the open id,
 * token and nickname.
 */
package com.norlavex.socialization.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentHelper {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from each
     * building one.
     */
    private static TencentHelper instance = null;

    /**
     * Set by the callback overload of requestShare, or to a default at first init; it persists, so
     * later shares without a callback report to it.
     */
    private TencentShareCallback mTencentShareCallback;
    /**
     * Replaced on every requestLogin, even with null, in which case the login result reaches no
     * one.
     */
    private TencentSignInCallback mTencentSignInCallback;

    /**
     * Created once in initTencent and never replaced, so a later checkState that reads another app
     * id has no effect on it.
     */
    private Tencent mTencent;
    private UserInfo mUserInfo;
    /**
     * Null until initTencent runs; onActivityResult ignores results while these are null.
     */
    private IUiListener mLoginIUiListener;
    private IUiListener mShareIUiListener;

    private String mQQAppId;
    private boolean checkState = false;
    // The activity of the latest login request, used for the user-info request that follows it.
    private Activity mLoginActivity;

    public interface TencentShareCallback {
        void onSuccess();

        void onCancel();

        void onError(int errCode, String errMsg);
    }

    public interface TencentSignInCallback {
        void onSuccess(String openID, String token, String nickName);

        void onCancel();

        void onError();
    }

    private int tencentRequestCode = -1;

    private TencentHelper() {
    }

    public synchronized static TencentHelper getInstance() {
        if (instance == null) {
            instance = new TencentHelper();
        }
        return instance;
    }

    /**
     * Builds the Tencent instance and all listeners only once; later calls keep the listeners
     * built here. The login listener fetches the user info with the activity of the latest login
     * request. The default share callback is installed only when none was set before this first
     * call.
     */
    private void initTencent(final Activity context) {
        if (isReady()) {
            if (mTencent == null) {
                // Uses the application context rather than the activity, since this instance is
                // kept for every later request.
                mTencent = Tencent.createInstance(mQQAppId, context.getApplicationContext());
                mLoginIUiListener = new IUiListener() {

                    @Override
                    public void onCancel() {
                        AGSTester.printDebug("LoginIUiListener -> onCancel()");
                        if (mTencentSignInCallback != null) {
                            mTencentSignInCallback.onCancel();
                        }
                    }

                    @Override
                    public void onComplete(Object response) {
                        AGSTester.printDebug("LoginIUiListener -> onComplete()");
                        // A null or empty JSON answer counts as a failed login.
                        if (response == null) {
                            if (mTencentSignInCallback != null) {
                                mTencentSignInCallback.onError();
                            }
                        } else {
                            JSONObject jo = (JSONObject) response;
                            if (jo != null && jo.length() == 0) {
                                if (mTencentSignInCallback != null) {
                                    mTencentSignInCallback.onError();
                                }
                            } else {
                                try {
                                    // getString throws JSONException when a key is missing, and
                                    // the catch below turns that into onError.
                                    String token = jo.getString("access_token");
                                    String expires = jo.getString("expires_in");
                                    String openID = jo.getString("openid");
                                    // The session is set only when all three values are non-empty.
                                    // updateUserInfo then goes ahead only if the session is valid,
                                    // and otherwise makes no callback.
                                    if (!FormatUtil.isEmpty(token) && !FormatUtil.isEmpty(expires) && !FormatUtil.isEmpty(openID)) {
                                        mTencent.setAccessToken(token, expires);
                                        mTencent.setOpenId(openID);
                                    }
                                    // Uses mLoginActivity, the activity of the latest
                                    // requestLogin, because this listener is built once and
                                    // outlives the activity passed to initTencent.
                                    updateUserInfo(openID, token, mLoginActivity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (mTencentSignInCallback != null) {
                                        mTencentSignInCallback.onError();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(UiError e) {
                        AGSTester.printDebug("LoginIUiListener -> onError()");
                        if (mTencentSignInCallback != null) {
                            mTencentSignInCallback.onError();
                        }
                    }
                };

                // Forwards to AGSHelper.onAGSShareCallback with 3 as the first argument and 0, 1
                // or 2 for success, cancel and error.
                if (mTencentShareCallback == null) {
                    mTencentShareCallback = new TencentShareCallback() {

                        @Override
                        public void onSuccess() {
                            if (AGSHelper.onAGSShareCallback != null) {
                                AGSHelper.onAGSShareCallback.onShare(3, 0, "");
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (AGSHelper.onAGSShareCallback != null) {
                                AGSHelper.onAGSShareCallback.onShare(3, 1, "");
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            if (AGSHelper.onAGSShareCallback != null) {
                                AGSHelper.onAGSShareCallback.onShare(3, 2, errMsg);
                            }
                        }
                    };
                }

                mShareIUiListener = new IUiListener() {

                    @Override
                    public void onCancel() {
                        AGSTester.printDebug("ShareIUiListener -> onCancel()");
                        if (mTencentShareCallback != null) {
                            mTencentShareCallback.onCancel();
                        }
                    }

                    // Any completed share counts as success; the response content is not
                    // inspected.
                    @Override
                    public void onComplete(Object response) {
                        AGSTester.printDebug("ShareIUiListener -> onComplete()");
                        if (mTencentShareCallback != null) {
                            mTencentShareCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(UiError e) {
                        AGSTester.printDebug("ShareIUiListener -> onError()");
                        if (mTencentShareCallback != null) {
                            // Passes the SDK's own error code and message through unchanged.
                            mTencentShareCallback.onError(e.errorCode, e.errorMessage);
                        }
                    }
                };
            }
        }
    }

    /**
     * Only the local file path is sent, with req_type 5, so the title, text and link given to
     * requestShare are not included.
     */
    private void shareImage(Activity context, String filePath) {
        Bundle params = new Bundle();
        // 纯图片分享
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", filePath);
        if (mTencent != null) {
            mTencent.shareToQQ(context, params, mShareIUiListener);
        }
    }

    // 分享文本
    private void shareText(Activity context, String shareTitle, String shareText, String shareLink) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareText);
        // A null or empty link is sent as an empty string rather than left out.
        params.putString("targetUrl", FormatUtil.isEmpty(shareLink) ? "" : shareLink);
        if (mTencent != null) {
            mTencent.shareToQQ(context, params, mShareIUiListener);
        }
    }

    /**
     * Fetches the QQ profile of the signed-in user. Without a valid session it does nothing and
     * calls no callback.
     */
    private void updateUserInfo(final String openID, final String token, final Activity context) {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onCancel() {
                    AGSTester.printDebug("UserInfoIUiListener -> onCancel()");
                    if (mTencentSignInCallback != null) {
                        mTencentSignInCallback.onCancel();
                    }
                }

                @Override
                public void onComplete(final Object response) {
                    // Stays empty when the profile has no nickname or it cannot be read, so
                    // sign-in still succeeds.
                    String nickName = "";
                    JSONObject jo = (JSONObject) response;
                    if (jo.has("nickname")) {
                        try {
                            nickName = jo.getString("nickname");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    AGSTester.printDebug("UserInfoIUiListener -> onComplete");
                    // The sign-in callback runs before the avatar thread starts, so it does not
                    // wait on the download.
                    if (mTencentSignInCallback != null) {
                        mTencentSignInCallback.onSuccess(openID, token, nickName);
                    }
                    // 下载用户头像
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            JSONObject jo = (JSONObject) response;
                            // Reads figureurl_qq_2 once figureurl is present; if that key is
                            // absent, getString throws and the exception is only printed.
                            if (jo.has("figureurl")) {
                                try {
                                    ImageUtil.uriToBitmap(jo.getString("figureurl_qq_2"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    thread.start();
                }

                @Override
                public void onError(UiError e) {
                    AGSTester.printDebug("UserInfoIUiListener -> onError)");
                    if (mTencentSignInCallback != null) {
                        mTencentSignInCallback.onError();
                    }
                }
            };
            // Built with the activity passed in and the SDK's current token, which requestLogin or
            // the login listener has already set.
            mUserInfo = new UserInfo(context, mTencent.getQQToken());
            mUserInfo.getUserInfo(listener);
        }
    }

    /**
     * Must be called before any login or share; an empty or missing qq_app_id leaves every request
     * a no-op.
     */
    public void checkState(Activity context) {
        mQQAppId = AppUtil.getAppMeta(context).getString("qq_app_id", null);
        if (FormatUtil.isEmpty(mQQAppId)) {
            AGSTester.printDebug("TencentHelper -> checkState():resultCode = 1");
            checkState = false;
        } else {
            AGSTester.printDebug("TencentHelper -> checkState():resultCode = 0");
            checkState = true;
        }
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * Must be forwarded from the host activity, since the SDK delivers login and share results
     * only through it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isReady()) {
            if (mLoginIUiListener != null) {
                // 11101: 登录请求
                if (requestCode == 11101) {
                    AGSTester.printDebug("TencentHelper -> onActivityResult():requestCode = " + requestCode);
                    AGSTester.printDebug("TencentHelper -> onActivityResult():resultCode = " + resultCode);
                    // Any login result other than RESULT_OK is reported as a cancel.
                    if (resultCode == Activity.RESULT_OK) { // 登录返回结果
                        Tencent.handleResultData(data, mLoginIUiListener);
                    } else {
                        if (mTencentSignInCallback != null) {
                            mTencentSignInCallback.onCancel();
                        }
                    }
                }
            }
            if (mShareIUiListener != null) {
                // 10103 / 10104: 分享请求
                if (requestCode == 10103 || requestCode == 10104) {
                    AGSTester.printDebug("TencentHelper -> onActivityResult():requestCode = " + requestCode);
                    AGSTester.printDebug("TencentHelper -> onActivityResult():resultCode = " + resultCode);
                    // Share results other than RESULT_OK are dropped, so the share callback is not
                    // called for them.
                    if (resultCode == Activity.RESULT_OK) { // 分享返回结果
                        Tencent.handleResultData(data, mShareIUiListener);
                    }
                }
            }
        }
    }

    /**
     * Logs out only when a session already exists and isLoginOut is true. On the very first call
     * mTencent is still null, so this step is skipped.
     */
    public void requestLogin(Activity context, boolean isLoginOut, TencentSignInCallback tencentSignInCallback) {
        if (isReady()) {
            if (mTencent != null && mTencent.isSessionValid()) {
                if (isLoginOut) {
                    mTencent.logout(context);
                }
            }
            this.mTencentSignInCallback = tencentSignInCallback;
            this.mLoginActivity = context;
            try {
                initTencent(context);
                // Without a valid session, the SDK login starts with scope "all" and its answer
                // reaches mLoginIUiListener through onActivityResult. With a session, the stored
                // open id and token go straight to the user-info request.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(context, "all", mLoginIUiListener);
                } else {
                    updateUserInfo(mTencent.getOpenId(), mTencent.getAccessToken(), context);
                }
            } catch (Exception e) {
                // Exceptions are only printed; the sign-in callback is not told.
                e.printStackTrace();
            }
        }
    }

    public void requestShare(Activity context, String shareTitle, String shareText, String shareImageFilePath, String shareLink) {
        if (isReady()) {
            AGSTester.printDebug("TencentHelper -> requestShare():shareTitle = " + shareTitle);
            AGSTester.printDebug("TencentHelper -> requestShare():shareText = " + shareText);
            AGSTester.printDebug("TencentHelper -> requestShare():shareImageFilePath = " + shareImageFilePath);
            AGSTester.printDebug("TencentHelper -> requestShare():shareLink = " + shareLink);
            try {
                initTencent(context);
                // A non-null image path selects the image-only share, even when text or a link is
                // also given.
                if (shareImageFilePath == null) {
                    // 分享文本
                    shareText(context, shareTitle, shareText, shareLink);
                } else {
                    // 分享图片或图文混合型
                    shareImage(context, shareImageFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestShare(Activity context, String shareTitle, String shareText, String shareImageFilePath, String shareLink, TencentShareCallback tencentShareCallback) {
        // Stored before delegating, so initTencent keeps it instead of the default, and later
        // shares without a callback report to it too.
        this.mTencentShareCallback = tencentShareCallback;
        requestShare(context, shareTitle, shareText, shareImageFilePath, shareLink);
    }

}
