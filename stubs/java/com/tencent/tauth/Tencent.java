// Stand-in for the QQ SDK's Tencent: login and share go to the QQ app (com.tencent.mobileqq) as Intents for a result.
//
// Protocol (device side, as the helper drives it):
// - Installed check: PackageManager.getPackageInfo("com.tencent.mobileqq"). Not installed: the listener gets
//   onError(UiError(-6, "QQ is not installed", null)) and nothing is started.
// - login(activity, scope, l): Intent action "com.tencent.tauth.action.LOGIN", package com.tencent.mobileqq,
//   extras "app_id", "scope"; startActivityForResult(intent, 11101).
// - shareToQQ(activity, params, l): Intent action "com.tencent.tauth.action.SHARE_TO_QQ", package
//   com.tencent.mobileqq, extras "app_id" plus every key of params (req_type, imageLocalUrl, title, summary,
//   targetUrl); startActivityForResult(intent, 10103).
// - The answer (the result Intent handed to handleResultData): int "key_error_code" other than 0 ->
//   onError(UiError(code, "key_error_msg", "key_error_detail")); else String "key_response" (JSON text) ->
//   onComplete(JSONObject), or onError(UiError(-4, ...)) when it is not JSON; else (no data, no response) -> onCancel().
//   A login response carries access_token, expires_in and openid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;

    public static final String KEY_RESPONSE = "key_response";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";

    public static final int ERROR_JSON = -4;
    public static final int ERROR_NOT_INSTALLED = -6;

    private final QQToken qqToken;

    private Tencent(String appId) {
        this.qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void setAccessToken(String token, String expiresIn) {
        qqToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getAccessToken() {
        return qqToken.getAccessToken();
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public void logout(Activity activity) {
        qqToken.setOpenId(null);
        qqToken.setAccessToken(null, "0");
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
            return -1;
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("app_id", qqToken.getAppId());
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
            return;
        }
        Intent intent = new Intent(ACTION_SHARE_TO_QQ);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra("app_id", qqToken.getAppId());
        intent.putExtras(params);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /** Turns the QQ app's result Intent into one listener call; returns false when there is no listener. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        int errorCode = data == null ? 0 : data.getIntExtra(KEY_ERROR_CODE, 0);
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
        } else if (response != null) {
            JSONObject json;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                listener.onError(new UiError(ERROR_JSON, e.getMessage(), response));
                return true;
            }
            listener.onComplete(json);
        } else {
            listener.onCancel();
        }
        return true;
    }

    private static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
