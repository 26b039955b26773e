// Stand-in for the Weibo SDK's WeiboShareSDK: a share API that sends requests to the Weibo app (com.sina.weibo) as Intents.
//
// Protocol (device side):
// - Installed check: PackageManager.getPackageInfo("com.sina.weibo").
// - registerApp(): broadcast "com.sina.weibo.sdk.Intent.ACTION_WEIBO_REGISTER" to com.sina.weibo with extras
//   "_weibo_appKey", "_weibo_appPackage" (only when Weibo is installed; answers whether it was sent).
// - sendRequest(activity, request): Intent action "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY", package
//   com.sina.weibo, extras "_weibo_appKey", "_weibo_appPackage", "_weibo_transaction", "_weibo_message_text"
//   (String) and "_weibo_message_image" (JPEG byte[]) when the message has them; startActivityForResult(intent, 765).
//   Answers false, and starts nothing, when Weibo is not installed.
// - The answer comes back as a new Intent to the calling activity (onNewIntent -> handleWeiboResponse): int
//   "_weibo_resp_errcode" (0 success, 1 cancel, 2 error), String "_weibo_resp_errstr", "_weibo_transaction".
//   An Intent without "_weibo_resp_errcode" is not a Weibo answer: false, no callback.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WeiboShareSDK {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_WEIBO_REGISTER = "com.sina.weibo.sdk.Intent.ACTION_WEIBO_REGISTER";
    public static final String ACTION_WEIBO_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    public static final int REQUEST_SHARE = 765;

    public static IWeiboShareAPI createWeiboAPI(Activity context, String appKey) {
        return new WeiboShareAPIImpl(context.getApplicationContext(), appKey);
    }

    private static class WeiboShareAPIImpl implements IWeiboShareAPI {

        private final Context context;
        private final String appKey;

        WeiboShareAPIImpl(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp() {
            if (!isWeiboAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(ACTION_WEIBO_REGISTER);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra("_weibo_appKey", appKey);
            intent.putExtra("_weibo_appPackage", context.getPackageName());
            context.sendBroadcast(intent);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (!isWeiboAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(ACTION_WEIBO_ACTIVITY);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra("_weibo_appKey", appKey);
            intent.putExtra("_weibo_appPackage", activity.getPackageName());
            intent.putExtra("_weibo_transaction", request.transaction);
            WeiboMultiMessage message = request.multiMessage;
            if (message != null && message.textObject != null) {
                intent.putExtra("_weibo_message_text", message.textObject.text);
            }
            if (message != null && message.imageObject != null) {
                intent.putExtra("_weibo_message_image", message.imageObject.imageData);
            }
            activity.startActivityForResult(intent, REQUEST_SHARE);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null || !intent.hasExtra("_weibo_resp_errcode")) {
                return false;
            }
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.errCode = intent.getIntExtra("_weibo_resp_errcode", -1);
            baseResponse.errMsg = intent.getStringExtra("_weibo_resp_errstr");
            baseResponse.transaction = intent.getStringExtra("_weibo_transaction");
            response.onResponse(baseResponse);
            return true;
        }
    }
}
