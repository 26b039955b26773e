/*
 * Sends text or text-plus-image posts to the Sina Weibo client through the Weibo share SDK, then
 * passes the client's answer to a share callback. A caller first runs checkState, which reads the
 * app key from the app's metadata; sharing and onNewIntent do nothing until that has succeeded.
 * requestShare builds the SDK handle and response handler on first use, checks that the client is
 * installed, then routes to shareText or shareImage. The result comes back through the host
 * activity's onNewIntent. That method hands the intent to the SDK, and the handler maps the error
 * code onto the callback held in the one shared instance.
 */
package com.norlavex.socialization.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.norlavex.ags.R;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.LogUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiBoHelper {

    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from each
     * building one.
     */
    private static WeiBoHelper instance = null;

    /**
     * Set by the callback overload of requestShare or, when still null at first init, to a default
     * that forwards to AGSHelper.onAGSShareCallback. It persists across calls, so a later
     * requestShare without a callback reports to the last one set.
     */
    private WeiBoShareCallback mWeiBoShareCallback;

    /**
     * Null until initWeiBo runs after a successful checkState; checkInstallation and onNewIntent
     * treat null as nothing to work with.
     */
    private IWeiboShareAPI iWeiboShareAPI = null;
    private IWeiboHandler.Response mIWeiboHandlerResponse;

    private String mWeiBoAppKey = null;
    /**
     * Set only by checkState; true when the metadata held a non-empty app key.
     */
    private boolean checkState = false;

    public interface WeiBoShareCallback {
        void onSuccess();

        void onCancel();

        void onError(int errCode, String errMsg);
    }

    private WeiBoHelper() {
    }

    /**
     * Returns false while no SDK handle exists, as well as when the client is missing.
     */
    private boolean checkInstallation() {
        boolean result = false;
        if (iWeiboShareAPI != null) {
            // 判断是否安装了微博客户端
            result = iWeiboShareAPI.isWeiboAppInstalled();
        }
        return result;
    }

    public synchronized static WeiBoHelper getInstance() {
        if (instance == null) {
            instance = new WeiBoHelper();
        }
        return instance;
    }

    /**
     * The body runs only once, because of the null check on iWeiboShareAPI. A later checkState
     * that reads a different app key therefore does not rebuild the handle or the response
     * handler.
     */
    private void initWeiBo(Activity context) {
        if (isReady() && iWeiboShareAPI == null) {
            // 创建微博 SDK 接口实例
            iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, mWeiBoAppKey);
            // 注册到新浪微博
            iWeiboShareAPI.registerApp();
            // Keeps a callback the caller already supplied through the callback overload, which
            // sets the field before this first init.
            if (mWeiBoShareCallback == null) {
                mWeiBoShareCallback = new WeiBoShareCallback() {

                    @Override
                    public void onSuccess() {
                        // Forwards with 2 as the first argument and 0 here; onCancel and onError
                        // pass 1 and 2, and only onError passes the message.
                        if (AGSHelper.onAGSShareCallback != null) {
                            AGSHelper.onAGSShareCallback
                                    .onShare(2, 0, "");
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (AGSHelper.onAGSShareCallback != null) {
                            AGSHelper.onAGSShareCallback
                                    .onShare(2, 1, "");
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (AGSHelper.onAGSShareCallback != null) {
                            AGSHelper.onAGSShareCallback
                                    .onShare(2, 2, errMsg);
                        }
                    }
                };
            }
            // Reads mWeiBoShareCallback when the response arrives, not when the handler is built,
            // so the callback set by the latest requestShare gets the result. A null response, or
            // a code other than 0, 1 or 2, produces no callback.
            mIWeiboHandlerResponse = new IWeiboHandler.Response() {
                // 接收微博客户端返回的分享结果
                @Override
                public void onResponse(BaseResponse baseResp) {
                    if (baseResp != null) {
                        AGSTester.printDebug("IWeiboHandler.Response -> onResponse():errCode = " + baseResp.errCode);
                        switch (baseResp.errCode) {
                            case 0:
                                if (mWeiBoShareCallback != null) {
                                    mWeiBoShareCallback.onSuccess();
                                }
                                break;
                            case 1:
                                if (mWeiBoShareCallback != null) {
                                    mWeiBoShareCallback.onCancel();
                                }
                                break;
                            case 2:
                                if (mWeiBoShareCallback != null) {
                                    mWeiBoShareCallback.onError(baseResp.errCode, baseResp.errMsg);
                                }
                                break;
                        }
                    }
                }
            };
        }
    }

    /**
     * Null or empty text becomes an empty string and is still sent with the image. With a null
     * path nothing is built or sent.
     */
    private void shareImage(Activity context, String shareText, String shareImagePath) {
        if (shareText == null || shareText.length() == 0) {
            shareText = "";
        }
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = shareText;
        weiboMessage.textObject = textObject;
        if (shareImagePath != null) {
            ImageObject imageObject = new ImageObject();
            Bitmap bitmap = BitmapFactory.decodeFile(shareImagePath);
            imageObject.setImageObject(bitmap);
            weiboMessage.imageObject = imageObject;
            // 2. 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            // 3. 发送请求消息到微博，唤起微博分享界面
            iWeiboShareAPI.sendRequest(context, request);
            bitmap.recycle();
        }
    }

    /**
     * Null or empty text returns before any request is built, so no callback fires.
     */
    private void shareText(Activity context, String shareText) {
        if (shareText == null || shareText.length() == 0) {
            return;
        }
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = shareText;
        weiboMessage.textObject = textObject;
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        iWeiboShareAPI.sendRequest(context, request);
    }

    public void checkState(Activity context) {
        // Calling this again re-reads the key and updates the flag, but an SDK handle that already
        // exists keeps the old key.
        mWeiBoAppKey = AppUtil.getAppMeta(context).getString("wb_app_key", null);
        if (TextUtils.isEmpty(mWeiBoAppKey)) {
            AGSTester.printDebug("WeiBoHelper -> checkState():resultCode = 1");
            checkState = false;
        } else {
            AGSTester.printDebug("WeiBoHelper -> checkState():resultCode = 0");
            checkState = true;
        }
    }

    public boolean isReady() {
        return checkState;
    }

    /**
     * Called from the host activity when the Weibo client returns. Before the first share there is
     * no handle, so the intent is ignored.
     */
    public void onNewIntent(Intent intent) {
        if (isReady()) {
            if (iWeiboShareAPI != null) {
                // 接收微博客户端返回的数据，结果交给 mIWeiboHandlerResponse 处理
                iWeiboShareAPI.handleWeiboResponse(intent, mIWeiboHandlerResponse);
            }
        }
    }

    /**
     * The title is only logged, never sent. Text alone goes to shareText, and an image path
     * without a link goes to shareImage. A non-null link is added to the text, which goes out with
     * the image if there is one. When text, image and link are all null nothing happens. An image
     * that cannot be sent (for example, one that cannot be decoded) is reported as an error.
     */
    public void requestShare(Activity context, String shareTitle, String shareText, String shareImageFilePath, String shareLink) {
        if (isReady()) {
            // Must come before checkInstallation, which reports false while the SDK handle is
            // null.
            initWeiBo(context);
            AGSTester.printDebug("WeiBoHelper -> requestShare():shareTitle = " + shareTitle);
            AGSTester.printDebug("WeiBoHelper -> requestShare():shareText = " + shareText);
            AGSTester.printDebug("WeiBoHelper -> requestShare():shareImagePath = " + shareImageFilePath);
            AGSTester.printDebug("WeiBoHelper -> requestShare():shareLink = " + shareLink);
            if (checkInstallation()) {
                // Text alone is chosen only when both image and link are null; empty text still
                // reaches shareText and stops there.
                if (shareText != null && shareImageFilePath == null && shareLink == null) {
                    // 分享文字
                    try {
                        WeiBoHelper.getInstance().shareText(context, shareText);
                    } catch (Exception e) {
                        // This branch only prints the exception, while the image and link branches
                        // also report it to the callback as error 2.
                        e.printStackTrace();
                    }
                } else if (shareImageFilePath != null && shareLink == null) {
                    // 分享图片
                    try {
                        WeiBoHelper.getInstance().shareImage(context, shareText, shareImageFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mWeiBoShareCallback != null) {
                            mWeiBoShareCallback.onError(2, e.getMessage());
                        }
                    }
                } else if (shareLink != null) {
                    // 分享图文混合
                    try {
                        // Example: text "Hi" with link "L" gives "Hi L"; null text gives just "L";
                        // empty text gives " L".
                        String linkText = (shareText == null ? "" : shareText + " ") + shareLink;
                        if (shareImageFilePath == null) {
                            WeiBoHelper.getInstance().shareText(context, linkText);
                        } else {
                            WeiBoHelper.getInstance().shareImage(context, linkText, shareImageFilePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mWeiBoShareCallback != null) {
                            mWeiBoShareCallback.onError(2, e.getMessage());
                        }
                    }
                }
            } else {
                // Shown when the client is missing; no share callback is called in this case.
                LogUtil.toast(context, context.getString(R.string.egls_share_wb_uninstalled));
            }
        }
    }

    public void requestShare(Activity context, String shareTitle, String shareText, String shareImageFilePath, String shareLink, WeiBoShareCallback weiBoShareCallback) {
        // Replaces the stored callback before delegating, so initWeiBo keeps it instead of
        // installing the default; it also stays in place for later calls.
        this.mWeiBoShareCallback = weiBoShareCallback;
        requestShare(context, shareTitle, shareText, shareImageFilePath, shareLink);
    }

}
