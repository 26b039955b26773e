/*
 * Gives the socialization layer one shared entry point. getInstance creates the single object. Its
 * getters either build a channel helper on first request and keep it (AliPay, Gash, the three
 * Google helpers) or forward to that channel's own singleton. It also holds a lazily created fixed
 * thread pool, the static share and submit callbacks that channels read, and seven share switches
 * that start on and can be set in a chain. initSystemProp and initGameProp fill EglsBase's prop
 * maps on demand, and isGooglePlayServicesAvailable is the check both Google helpers use for their
 * state.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.gash.GashHelper;
import com.norlavex.socialization.google.games.GoogleGamesHelper;
import com.norlavex.socialization.google.play.GooglePlayHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.line.LINEHelper;
import com.norlavex.socialization.mycard.MyCardHelper;
import com.norlavex.socialization.naver.NaverHelper;
import com.norlavex.socialization.onestore.OneStoreHelperV5;
import com.norlavex.socialization.sina.WeiBoHelper;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.twitter.TwitterHelper;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.components.EglsBase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton holding the channel helpers, the share switches, the callbacks and the worker pool.
 */
public class AGSHelper {

    /**
     * Size of the shared pool: at most five tasks run at once, and later ones wait in the pool's
     * queue.
     */
    private static final int THREAD_COUNT = 5;

    /**
     * Created by the first getInstance call and then kept in this static field.
     */
    private static AGSHelper instance = null;

    /**
     * Share results of every channel go here.
     */
    public static OnAGSShareCallback onAGSShareCallback = null;

    /**
     * Purchase submit results of MyCard and OneStore go here.
     */
    public static OnAGSDataSubmitCallback onAGSDataSubmitCallback = null;

    /**
     * Each of these is built on first request by its synchronized getter and reused after that.
     */
    private AliPayHelper mAliPayHelper = null;
    private GashHelper mGashHelper = null;
    private GoogleGamesHelper mGoogleGamesHelper = null;
    private GooglePlayHelper mGooglePlayHelper = null;
    private GoogleSignInHelper mGoogleSignInHelper = null;

    /**
     * Created on first use by getFixedExecutorService.
     */
    private ExecutorService mFixedExecutorService = null;

    // Share channels shown on the share screen.
    private boolean openWechatShare = true;
    private boolean openQQShare = true;
    private boolean openWeiboShare = true;
    private boolean openFacebookShare = true;
    private boolean openLINEShare = true;
    private boolean openTwitterShare = true;
    private boolean openNaverCafeShare = true;

    /**
     * The constructor is private, so the only object comes from getInstance.
     */
    private AGSHelper() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot create two objects.
     */
    public static synchronized AGSHelper getInstance() {
        if (instance == null) {
            instance = new AGSHelper();
        }
        return instance;
    }

    /**
     * Shares this object's lock with the other lazy getters, so concurrent callers get the same
     * AliPayHelper.
     */
    public synchronized AliPayHelper getAliPayHelper() {
        if (mAliPayHelper == null) {
            mAliPayHelper = new AliPayHelper();
        }
        return mAliPayHelper;
    }

    /**
     * Nothing is cached here: each call asks FacebookHelper for its own single object, as the
     * LINE, MyCard, Naver, OneStore, Tencent, Twitter, WeChat and Weibo getters do too.
     */
    public FacebookHelper getFacebookHelper() {
        return FacebookHelper.getInstance();
    }

    public synchronized GashHelper getGashHelper() {
        if (mGashHelper == null) {
            mGashHelper = new GashHelper();
        }
        return mGashHelper;
    }

    public synchronized GoogleGamesHelper getGoogleGamesHelper() {
        if (mGoogleGamesHelper == null) {
            mGoogleGamesHelper = new GoogleGamesHelper();
        }
        return mGoogleGamesHelper;
    }

    public synchronized GooglePlayHelper getGooglePlayHelper() {
        if (mGooglePlayHelper == null) {
            mGooglePlayHelper = new GooglePlayHelper();
        }
        return mGooglePlayHelper;
    }

    public synchronized GoogleSignInHelper getGoogleSignInHelper() {
        if (mGoogleSignInHelper == null) {
            mGoogleSignInHelper = new GoogleSignInHelper();
        }
        return mGoogleSignInHelper;
    }

    public LINEHelper getLINEHelper() {
        return LINEHelper.getInstance();
    }

    public MyCardHelper getMyCardHelper() {
        return MyCardHelper.getInstance();
    }

    public NaverHelper getNaverHelper() {
        return NaverHelper.getInstance();
    }

    public OneStoreHelperV5 getOneStoreHelper() {
        return OneStoreHelperV5.getInstance();
    }

    public TencentHelper getTencentHelper() {
        return TencentHelper.getInstance();
    }

    public TwitterHelper getTwitterHelper() {
        return TwitterHelper.getInstance();
    }

    public WeChatHelper getWeChatHelper() {
        return WeChatHelper.getInstance();
    }

    public WeiBoHelper getWeiBoHelper() {
        return WeiBoHelper.getInstance();
    }

    /**
     * One shared pool for the background work of all channels.
     */
    public synchronized ExecutorService getFixedExecutorService() {
        // Built the first time it is asked for, so no worker threads exist until some channel
        // needs one.
        if (mFixedExecutorService == null) {
            mFixedExecutorService = Executors.newFixedThreadPool(THREAD_COUNT);
        }
        return mFixedExecutorService;
    }

    /**
     * Loads the support library's prop files when the game has not loaded them yet.
     */
    public void initSystemProp(Activity activity) {
        // Needs gameActivity because the files are read from its assets; if EglsBase.init has not
        // run yet, nothing is loaded and the maps stay null.
        if (EglsBase.sysPropData == null && EglsBase.gameActivity != null) {
            // loadPropFiles replaces both maps, so this call also reloads gamePropData, just as
            // initGameProp also reloads sysPropData.
            EglsBase.loadPropFiles();
        }
    }

    /**
     * Loads the support library's prop files when the game has not loaded them yet.
     */
    public void initGameProp(Activity activity) {
        if (EglsBase.gamePropData == null && EglsBase.gameActivity != null) {
            EglsBase.loadPropFiles();
        }
    }

    /**
     * Whether the Google Play services package is installed.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes the static field, so one callback serves every channel and the next call replaces it.
     */
    public void setOnAGSShareCallback(OnAGSShareCallback onAGSShareCallback) {
        AGSHelper.onAGSShareCallback = onAGSShareCallback;
    }

    /**
     * Each setter returns this so that switches can be chained, e.g.
     * getInstance().setOpenQQShare(false).setOpenLINEShare(false).
     */
    public AGSHelper setOpenWechatShare(boolean openWechatShare) {
        this.openWechatShare = openWechatShare;
        return this;
    }

    public AGSHelper setOpenQQShare(boolean openQQShare) {
        this.openQQShare = openQQShare;
        return this;
    }

    public AGSHelper setOpenWeiboShare(boolean openWeiboShare) {
        this.openWeiboShare = openWeiboShare;
        return this;
    }

    public AGSHelper setOpenFacebookShare(boolean openFacebookShare) {
        this.openFacebookShare = openFacebookShare;
        return this;
    }

    public AGSHelper setOpenLINEShare(boolean openLINEShare) {
        this.openLINEShare = openLINEShare;
        return this;
    }

    public AGSHelper setOpenTwitterShare(boolean openTwitterShare) {
        this.openTwitterShare = openTwitterShare;
        return this;
    }

    public AGSHelper setOpenNaverCafeShare(boolean openNaverCafeShare) {
        this.openNaverCafeShare = openNaverCafeShare;
        return this;
    }

    /**
     * Every switch starts true, so a channel stays on unless its setter turned it off.
     */
    public boolean isOpenWechatShare() {
        return openWechatShare;
    }

    public boolean isOpenQQShare() {
        return openQQShare;
    }

    public boolean isOpenWeiboShare() {
        return openWeiboShare;
    }

    public boolean isOpenFacebookShare() {
        return openFacebookShare;
    }

    public boolean isOpenLINEShare() {
        return openLINEShare;
    }

    public boolean isOpenTwitterShare() {
        return openTwitterShare;
    }

    public boolean isOpenNaverCafeShare() {
        return openNaverCafeShare;
    }
}
