/*
 * A static facade over the AGSHelper singleton: each method here either returns one of its
 * per-platform helpers or forwards a host activity event to them. initSDK should run first with a
 * non-null activity, because it loads system and game properties and has every helper run
 * checkState, which for the Facebook helper decides whether it is ready at all. The host activity
 * relays onActivityResult, onNewIntent, onResume and onDestroy here, so the helpers that need
 * those events receive them. openShare opens AGSShareActivity; share outcomes reach the callback
 * given to setOnAGSShareCallback.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.facebook.FacebookUser;
import com.norlavex.socialization.gash.GashHelper;
import com.norlavex.socialization.google.games.GoogleGamesHelper;
import com.norlavex.socialization.google.play.GooglePlayHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.interfaces.OnAGSResponseCallback;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.line.LINEHelper;
import com.norlavex.socialization.mycard.MyCardHelper;
import com.norlavex.socialization.naver.NaverHelper;
import com.norlavex.socialization.onestore.OneStoreHelperV5;
import com.norlavex.socialization.performance.AGSShareActivity;
import com.norlavex.socialization.sina.WeiBoHelper;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.wechat.WeChatHelper;

import java.io.File;

/**
 * 对外接口
 */
public class AGSManager {

    public static AliPayHelper getAliPayHelper() {
        return AGSHelper.getInstance().getAliPayHelper();
    }

    public static FacebookHelper getFacebookHelper() {
        return AGSHelper.getInstance().getFacebookHelper();
    }

    /**
     * Returns null when the Facebook helper is not ready or has no access token yet, so callers
     * must handle a missing user.
     */
    public static FacebookUser getFacebookUser() {
        return AGSHelper.getInstance().getFacebookHelper().getFacebookUser();
    }

    /**
     * The friend list arrives asynchronously through the callback; when the helper is not ready or
     * has no access token, the callback is never called.
     */
    public static void getFacebookUserFriends(Activity activity,
                                              OnAGSResponseCallback onAGSResponseCallbackListener) {
        AGSHelper.getInstance().getFacebookHelper()
                .getUserFriends(activity, onAGSResponseCallbackListener);
    }

    public static GashHelper getGashHelper() {
        return AGSHelper.getInstance().getGashHelper();
    }

    public static GoogleGamesHelper getGoogleGamesHelper() {
        return AGSHelper.getInstance().getGoogleGamesHelper();
    }

    public static GooglePlayHelper getGooglePlayHelper() {
        return AGSHelper.getInstance().getGooglePlayHelper();
    }

    public static GoogleSignInHelper getGoogleSignInHelper() {
        return AGSHelper.getInstance().getGoogleSignInHelper();
    }

    public static LINEHelper getLINEHelper() {
        return AGSHelper.getInstance().getLINEHelper();
    }

    public static MyCardHelper getMyCardHelper() {
        return AGSHelper.getInstance().getMyCardHelper();
    }

    public static NaverHelper getNaverHelper() {
        return AGSHelper.getInstance().getNaverHelper();
    }

    public static OneStoreHelperV5 getOneStoreHelper() {
        return AGSHelper.getInstance().getOneStoreHelper();
    }

    public static TencentHelper getTencentHelper() {
        return AGSHelper.getInstance().getTencentHelper();
    }

    public static WeChatHelper getWeChatHelper() {
        return AGSHelper.getInstance().getWeChatHelper();
    }

    public static WeiBoHelper getWeiBoHelper() {
        return AGSHelper.getInstance().getWeiBoHelper();
    }

    /**
     * A null activity makes this a silent no-op and leaves every helper unchecked. System and game
     * properties are loaded before any helper's checkState runs.
     */
    public static void initSDK(Activity activity) {
        if (activity != null) {
            AGSHelper.getInstance().initSystemProp(activity);
            AGSHelper.getInstance().initGameProp(activity);
            AGSHelper.getInstance().getWeChatHelper().checkState(activity);
            AGSHelper.getInstance().getTencentHelper().checkState(activity);
            AGSHelper.getInstance().getWeiBoHelper().checkState(activity);
            AGSHelper.getInstance().getGoogleGamesHelper().checkState(activity);
            AGSHelper.getInstance().getGoogleSignInHelper().checkState(activity);
            AGSHelper.getInstance().getFacebookHelper().checkState(activity);
            AGSHelper.getInstance().getLINEHelper().checkState(activity);
            AGSHelper.getInstance().getTwitterHelper().checkState(activity);
            AGSHelper.getInstance().getNaverHelper().checkState(activity);
            AGSHelper.getInstance().getAliPayHelper().checkState(activity);
            AGSHelper.getInstance().getGooglePlayHelper().checkState(activity);
            AGSHelper.getInstance().getMyCardHelper().checkState(activity);
            AGSHelper.getInstance().getOneStoreHelper().checkState(activity);
            AGSHelper.getInstance().getGashHelper().checkState(activity);
        }
    }

    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        return AGSHelper.getInstance().isGooglePlayServicesAvailable(activity);
    }

    /**
     * Only the Tencent and Facebook helpers receive activity results. The Facebook helper ignores
     * them until it is ready and initFacebook has built its share callback.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGSHelper.getInstance().getTencentHelper().onActivityResult(requestCode, resultCode, data);
        AGSHelper.getInstance().getFacebookHelper().onActivityResult(requestCode, resultCode, data);
    }

    public static void onDestroy() {
        // The achievement client is disconnected only when it was both initialized and signed in.
        if (getGoogleGamesHelper().isInitAchievement() && getGoogleGamesHelper().isSignInAchievement()) {
            getGoogleGamesHelper().disconnectAchievement();
        }
        // The Google Play and OneStore helpers are torn down every time, whether or not they were
        // used.
        getGooglePlayHelper().disposeWhenFinished();
        getOneStoreHelper().onDestroy();
    }

    /**
     * Only the Weibo helper consumes new intents.
     */
    public static void onNewIntent(Intent intent) {
        AGSHelper.getInstance().getWeiBoHelper().onNewIntent(intent);
    }

    /**
     * Only the OneStore helper is resumed.
     */
    public static void onResume() {
        getOneStoreHelper().onResume();
    }

    public static void openShare(Activity activity, String strShareTitle, String strShareText, String strShareImageFilePath,
                                 String strShareLink) {
        // A path that does not name an existing regular file is replaced with null, so the share
        // screen gets no image rather than a broken path. For example, a missing "/sdcard/a.png"
        // becomes null, while an empty string is passed on unchanged.
        if (strShareImageFilePath != null && strShareImageFilePath.length() > 0) {
            File verifyFile = new File(strShareImageFilePath);
            if (!(verifyFile.exists() && verifyFile.isFile())) {
                strShareImageFilePath = null;
            }
        }
        // Null arguments are stored as null extras, so the share screen can tell an absent title,
        // text, image or link from a present one.
        Bundle bundle = new Bundle();
        bundle.putString("title", strShareTitle);
        bundle.putString("content", strShareText);
        bundle.putString("fileAddress", strShareImageFilePath);
        bundle.putString("contentUrl", strShareLink);
        Intent intent = new Intent(activity, AGSShareActivity.class);
        intent.putExtras(bundle);
        // Unlike initSDK, a null activity is not checked here, so it must be non-null.
        activity.startActivity(intent);
    }

    public static void setOnAGSShareCallback(OnAGSShareCallback onAGSShareCallback) {
        AGSHelper.getInstance().setOnAGSShareCallback(onAGSShareCallback);
    }

    /**
     * 设置支持Share的渠道。
     *
     * @param openWechatShare    是否支持微信分享
     * @param openQQShare         是否支持QQ分享
     * @param openWeiboShare     是否支持新浪微博分享
     * @param openFacebookShare  是否支持Facebook分享
     * @param openLINEShare      是否支持LINE分享
     * @param openTwitterShare   是否支持Twitter分享
     * @param openNaverCafeShare 是否支持Naver咖啡厅分享
     */
    public static void setVisibleShareChannel(boolean openWechatShare, boolean openQQShare, boolean openWeiboShare,
                                              boolean openFacebookShare, boolean openLINEShare, boolean openTwitterShare,
                                              boolean openNaverCafeShare) {
        // The seven flags are applied to the shared helper in the same order as the parameters.
        AGSHelper.getInstance().setOpenWechatShare(openWechatShare).setOpenQQShare(openQQShare)
                .setOpenWeiboShare(openWeiboShare).setOpenFacebookShare(openFacebookShare)
                .setOpenLINEShare(openLINEShare).setOpenTwitterShare(openTwitterShare)
                .setOpenNaverCafeShare(openNaverCafeShare);
    }

}
