/*
 * Holds process-wide static configuration and constants for the manager layer: message and
 * operation codes, network status flags, game type, callback script names and the fullscreen UI
 * flag mask. init() fills the game type and the exit-method flag from app meta-data.
 * loadPropData() switches logging from EglsBase.sysPropData, and loadRootResProp() copies role,
 * game, locale and notification host out of game.prop and user.prop. The fields are plain mutable
 * statics, so whichever of these runs last sets what every reader sees.
 */
package com.norlavex.manager.components;

import android.Manifest;
import android.view.View;

import com.norlavex.manager.bean.AGMPropGame;
import com.norlavex.manager.bean.AGMPropUser;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;

public class AGMBase {

    public static final String ACTION_RECEIVER_WATCHER_LOG = "com.norlavex.agm.ACTION_RECEIVER_WATCHER_LOG";
    public static final String PROP_NAME_LOG_PRINT = "OpenGodModeForGoodGuy";
    /**
     * Set only by loadPropData(), mirroring the logging switch that is also sent to AGMTester and
     * the native cache.
     */
    public static boolean isGodModeForGoodGuy = false;

    /********** Message Code Start **********/
    public static final int CODE_REQUEST_START_NOTIFY = 1;
    public static final int CODE_REQUEST_END_NOTIFY = 2;
    /********** Message Code End **********/

    public static final String[] scriptPermissionName = {
            "",
            Manifest.permission.RECORD_AUDIO
    };

    public static boolean STATUS_WIFI = false;
    public static boolean STATUS_MOBILE = false;
    public static boolean STATUS_CONNECTION = false;

    /**
     * Holds one of the TYPE_GAME_* values below; init() replaces the default 0 with the game_type
     * meta-data entry when present.
     */
    public static int gameType=0;//默认 TYPE_GAME_NORMAL
    public static final int TYPE_GAME_NORMAL=0x00000000;
    public static final int TYPE_GAME_ARMED_WARRIORS=0x00000001;
    public static final int TYPE_GAME_MOBA=0x00000002;

    /**
     * Filled by init() from the use_sdk_exit_method meta-data, and false when that entry is
     * missing.
     */
    public static boolean isUseSDKExitMethod=false;

    public static int bgImageId = 0;
    public static String roleId = "";
    public static String gameId = "";
    public static String locale = "";
    public static String messageSign = "";
    public static String notificationHost = "";
    public static String loginCallbackScript = "Channel_login_callback";
    public static String logoutCallbackScript = "Channel_logout_callback";
    public static String videoCallbackScript = "";
    public static String shareCallbackScript = "";
    public static String operationCallbackScript = "Device_operation_callback";

    public enum AGMGameLocale {
        def,      //默认语言
        zh_CN,    //中文
        en_US,    //英文
        zh_TW,    //台湾
        ko_KR,    //韩语
        ja_JP,    //日语
        en_GB,    //英文英国版
        ru_RU,    //俄语
        de_DE,    //德语
        ar_AE,    //阿拉伯语
        fr_FR,    //法语
        pt_BR,    //葡萄牙语（巴西）
        th_TH,    //泰语
        ar_IQ,    //阿拉伯语（伊拉克）
        id_ID,    //印尼语
        vi_VN     //越南语
    }

    /********** Activity 全屏显示标志 Start **********/

    public static final int VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    /**
     * These are android.view.View's SYSTEM_UI_FLAG_* values. VISIBILITY_FULLSCREEN ORs all
     * seven (7942).
     */
    public static final int VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    public static final int VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKY = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    public static final int VIEW_SYSTEM_UI_FLAG_IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE;
    public static final int VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    public static final int VIEW_SYSTEM_UI_FLAG_FULLSCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN;
    public static final int VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    /**
     * 全屏模式常量
     */
    public static final int VISIBILITY_FULLSCREEN = AGMBase.VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE
            | AGMBase.VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | AGMBase.VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | AGMBase.VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | AGMBase.VIEW_SYSTEM_UI_FLAG_FULLSCREEN
            | AGMBase.VIEW_SYSTEM_UI_FLAG_IMMERSIVE
            | AGMBase.VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /********** Activity 全屏显示标志 End **********/

    /********** Watcher Operation Code Start **********/

    public static final int CODE_OPERATION_SCREEN_SHOT = 0;

    /********** Watcher Operation Code End **********/

    public static void init()
    {
        // Missing meta-data entries fall back to 0 and false; each line fetches the meta-data
        // bundle of EglsBase.gameActivity again.
        AGMBase.gameType=AppUtil.getAppMeta(EglsBase.gameActivity).getInt("game_type",0);
        AGMBase.isUseSDKExitMethod=AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("use_sdk_exit_method",false);
    }

    public static void loadPropData() {
        // Nothing changes when sysPropData is null or empty, so the previous logging state stays.
        if(EglsBase.sysPropData != null && EglsBase.sysPropData.size() > 0)
        {
            try{
                // parseBoolean is true only for "true" in any letter case; a missing key gives
                // null and so false, which turns logging off in all three places.
                boolean logPrint = Boolean.parseBoolean(EglsBase.sysPropData.get(PROP_NAME_LOG_PRINT));
                if(logPrint) {
                    isGodModeForGoodGuy = true;
                    AGMTester.setPrint(true);
                    AGMNativeHelper.setNativeCache("log", "true");
                }else{
                    isGodModeForGoodGuy = false;
                    AGMTester.setPrint(false);
                    AGMNativeHelper.setNativeCache("log", "false");
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds fresh prop objects, so every call rereads both files. locale becomes the language
     * code for user.prop's numeric index, and is empty when that index is blank or outside 1 to
     * 11.
     */
    public static void loadRootResProp() {
        AGMPropGame gameProp = AGMPropGame.create();
        AGMPropUser userProp = AGMPropUser.create();
        roleId = userProp.getRoleIdStr();
        gameId = gameProp.getGameSignStr();
        locale = userProp.getLanguageStr();
        notificationHost = gameProp.getNotifyUrlStr();
    }
}
