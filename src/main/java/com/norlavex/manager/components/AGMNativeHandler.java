/*
 * Turns integer-coded commands from the game's script side into Android actions and SDK calls,
 * with most ids getting one case in handleMessage. Each case reads string fields from the command
 * array or asks AGMCommander for a typed command object. Many cases post their work to the game
 * activity's UI thread instead of running it in place. Results go back either through
 * AGMHelper.runScripts, naming a callback script and passing a text payload, or through
 * AGMNativeHelper's cache and upload calls. The device-permission case keeps its callback script
 * and code in two fields, which mOnPermissionCallback reads later when the request finishes.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.norlavex.manager.bean.AGMAudioRecorder;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.PermissionUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AGMNativeHandler {

    /**
     * These ids are matched against getCommandId in handleMessage. The values are not contiguous,
     * and ids that have no case there fall through to the default branch.
     */
    public final static int MESSAGE_OPEN_URL = 100;//打开URL链接
    public final static int MESSAGE_UPDATEAPK = 101;//升级apk
    public final static int MESSAGE_RESTART_APK = 98;//重启apk
    public final static int MESSAGE_GET_PLATFORM = 103;//获取平台信息
    public final static int MESSAGE_GET_RES_PATH = 104;//获取资源路径
    public final static int MESSAGE_EXIT = 99;
    public final static int MESSAGE_SHOW_MESSAGE = 105;//弹出消息提示
    public final static int MESSAGE_PLAY_SOUND_BIG = 106;//播放短音效和长音效
    public final static int MESSAGE_PLAY_SOUND = 107;//播放短音效
    public final static int MESSAGE_STOP_SOUND = 108;//停止播放短音效
    public final static int MESSAGE_STOP_ALL_SOUND = 109;//停止播放短音效和长音效
    public final static int MESSAGE_SET_LANGUAGE = 110;//设置语言
    public final static int MESSAGE_GETMEMORYTHREAD = 121;//获取内存信息线程
    public final static int MESSAGE_GET_CODE_VERSION = 102;//获取代码版本
    public final static int MESSAGE_VIBRATE = 120;//震动功能
    public final static int MESSAGE_VIDEO_PLAY = 150;//视频播放
    public final static int MESSAGE_MAKE_PHONE_CALL = 151;//拨打电话
    public final static int MESSAGE_OPEN_EMAIL_APP = 152;//打开Email客户端
    public final static int MESSAGE_START_RECORD = 140;//开始录音
    public final static int MESSAGE_STOP_RECORD = 141;//停止录音

    //输入框相关
    public final static int MESSAGE_SHOW_INPUT = 300; //显示输入框
    public final static int MESSAGE_CLOSE_INPUT = 301; //关闭输入框
    public final static int MESSAGE_SHOW_ECODE_INPUT = 303; //显示精简输入框

    /* 网络连接 */
    public final static int MESSAGE_NET_CONN_CHANGE = 3969;

    public final static int MESSAGE_GET_AGM_DATA = 2001;
    public final static int MESSAGE_HTTPS_GET_DATA = 2002;
    public final static int MESSAGE_GET_APK_LABEL_NAME = 1043;
    public final static int MESSAGE_GET_RUNNING_APP_INFO = 1041;
    public final static int MESSAGE_GET_INSTALLED_APP_INFO = 1042;

    /**
     * These two ids are hexadecimal, 55 and 56 in decimal, so they sit below the other ids and
     * cannot collide with the 1000- or 2000-range SDK ids.
     */
    public final static int MESSAGE_NOTIFY_OPEN = 0x37;//Notify
    public final static int MESSAGE_NOTIFY_CLOSE = 0x38;//Notify

    public final static int MESSAGE_SDK_LOGIN = 1001;
    public final static int MESSAGE_SDK_LOGOUT = 1002;
    public final static int MESSAGE_SDK_USER_CENTER = 1003;
    public final static int MESSAGE_SDK_CHANGE_ACCOUNT = 1004;
    public final static int MESSAGE_SDK_SET_TOOLBOX = 1005;
    public final static int MESSAGE_SDK_PAYMENT = 1006;
    public final static int MESSAGE_SDK_CUSTOMER_SERVICE = 1007;
    public final static int MESSAGE_SDK_ENTER_GAME_DATA = 1011;
    public final static int MESSAGE_SDK_CREATE_ROLE_DATA = 1012;
    public final static int MESSAGE_SDK_LOGOUT_DATA = 1013;
    public final static int MESSAGE_SDK_EXIT_GAME_DATA = 1014;
    public final static int MESSAGE_SDK_ROLE_LEVEL_UP_DATA = 1015;
    public final static int MESSAGE_SDK_PLAYER_SELECT_SERVER_DATA = 1016;
    public final static int MESSAGE_SDK_BEGINNER_MISSION_STATUS = 1018;//新手任务SDK接口
    public final static int MESSAGE_SDK_START_APP = 1021;//启动接口
    public final static int MESSAGE_SDK_LOGIN_SUCCEED = 1022;//登录成功接口
    public final static int MESSAGE_SDK_REGISTER_SUCCEED = 1023;//注册成功接口
    public final static int MESSAGE_SDK_EXIT_APP = 1024;//退出应用接口
    public final static int MESSAGE_SDK_BACK_LOGIN = 1026;//返回登录接口
    public final static int MESSAGE_SDK_SHARE = 1028;//分享接口
    public final static int MESSAGE_SDK_SAVE_SCREENSHOTS = 1029;
    public final static int MESSAGE_REQUEST_WECHAT_SHARE = 1031;//微信分享接口
    public final static int MESSAGE_REQUEST_WEIBO_SHARE = 1032;//微博分享接口
    public final static int MESSAGE_REQUEST_QQ_SHARE = 1033;//QQ分享接口
    public final static int MESSAGE_REQUEST_FACEBOOK_SHARE = 1034;//Facebook分享接口
    public final static int MESSAGE_REQUEST_LINE_SHARE = 1035;//LINE分享接口
    public final static int MESSAGE_REQUEST_NAVERCAFE_SHARE = 1036;//NaverCafe分享接口
    public final static int MESSAGE_CHECK_DEVICE_PERMISSION = 160;

    public final static int MESSAGE_ADD_LOCAL_NOTIFY = 5501;
    public final static int MESSAGE_REMOVE_LOCAL_NOTIFY = 5502;

    public final static int MESSAGE_SYS_SHARE = 2006;
    public final static int MESSAGE_GET_INIT_DATA = 2007;

    /**
     * One recorder lives for each handler, so MESSAGE_START_RECORD and MESSAGE_STOP_RECORD act on
     * the same instance only when both commands reach the same handler object.
     */
    private AGMAudioRecorder mAudioRecorder = new AGMAudioRecorder();

    /**
     * Dispatches one command by its id. Synchronous cases run on the caller's thread inside the
     * surrounding try. Cases wrapped in runOnUiThread only queue a Runnable and return at once, so
     * their work and any exception it throws happen later on the UI thread, outside that try.
     */
    public void handleMessage(final AGMCommander.AGMCommand agmCmd) {
        try {
            switch (agmCmd.getCommandId()) {
                case MESSAGE_MAKE_PHONE_CALL:
                    // Field 1 holds the number, and a null or empty value skips the dial.
                    // ACTION_DIAL only opens the dialer with the number filled in, for example
                    // "tel:12345", and leaves placing the call to the user.
                    String phoneNumber = agmCmd.getCommandArray()[1];
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            // The inner catch keeps a failed launch, such as no app answering the
                            // intent, from reaching the outer catch. It prints the trace and the
                            // case still breaks normally.
                            EglsBase.gameActivity.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                    break;
                case MESSAGE_OPEN_EMAIL_APP:
                    String emailAddress = URLDecoder.decode(agmCmd.getCommandArray()[2], "UTF-8");
                    String emailSubject = "";

                    // The subject is read only when the command has more than three fields. Unlike
                    // the address it is not URL-decoded, and a null or empty subject becomes ""
                    // before it is put in the intent.
                    if (agmCmd.getCommandSize() > 3) {
                        emailSubject = agmCmd.getCommandArray()[3];
                        if (TextUtils.isEmpty(emailSubject)) {
                            emailSubject = "";
                        }
                    }
                    if (!TextUtils.isEmpty(emailAddress)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that
                            // handle email. The subject travels as EXTRA_SUBJECT.
                            intent.setData(Uri.parse("mailto:" + emailAddress));
                            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                            EglsBase.gameActivity.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                    break;
                case MESSAGE_START_RECORD:
                    mAudioRecorder.start();
                    break;
                case MESSAGE_STOP_RECORD:
                    mAudioRecorder.stop();
                    break;

                case MESSAGE_OPEN_URL:
                    if (agmCmd.getCommandArray().length >= 2) {
                        String url = agmCmd.getCommandArray()[1];
                        if (agmCmd.getCommandArray().length >= 3) {
                            boolean decode = Boolean.parseBoolean(agmCmd.getCommandArray()[2]);
                            if (decode) {
                                url = URLDecoder.decode(url, "UTF-8");
                            }
                        }
                        AGMSystem.openURL(url);
                    }
                    break;
                case MESSAGE_UPDATEAPK:
                    // With fewer than two fields nothing happens. Otherwise field 1 is handed to
                    // AGMSystem.updateApk unchanged.
                    if (agmCmd.getCommandArray().length >= 2)
                        AGMSystem.updateApk(agmCmd.getCommandArray()[1]);
                    break;
                case MESSAGE_RESTART_APK:
                    AGMHelper.getInstance().restartApp();
                    break;
                case MESSAGE_EXIT:
                    AGMHelper.getInstance().getLibInterface().exit();
                    break;

                case MESSAGE_VIDEO_PLAY:
                    // The whole command array, not a parsed object, goes to playVideo. The
                    // Runnable captures agmCmd, so the command must stay readable until the UI
                    // thread runs it.
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().playVideo(agmCmd.getCommandArray());
                        }
                    });
                    break;
                case MESSAGE_VIBRATE:
                    if (agmCmd.getCommandArray().length > 1) {
                        // Field 1 is parsed as a long count of milliseconds. A non-numeric value
                        // throws NumberFormatException before vibrate is called, and the outer
                        // catch takes it.
                        long milliseconds = Long.parseLong(agmCmd.getCommandArray()[1]);
                        vibrate(EglsBase.gameActivity, milliseconds);
                    }
                    break;
                case MESSAGE_GETMEMORYTHREAD:
                    if (agmCmd.getCommandArray().length > 1) {
                        // Field 1 chooses start or stop, and field 2 is the period handed to
                        // start. The period is parsed before the flag is tested, so both branches
                        // need a numeric field 2, or the parse throws before start or stop runs.
                        boolean start = Boolean.parseBoolean(agmCmd.getCommandArray()[1]);
                        long period = Long.parseLong(agmCmd.getCommandArray()[2]);
                        if (start) {
                            AGMMemoryTask.getInstance().start(period);
                        } else {
                            AGMMemoryTask.getInstance().stop();
                        }
                    }
                    break;
                case MESSAGE_CHECK_DEVICE_PERMISSION:
                    // These go into instance fields rather than locals because the request path
                    // replies later through mOnPermissionCallback, which has only these fields to
                    // tell it where to reply.
                    callbackScriptName = agmCmd.getCommandArray()[1];
                    permissionCode = Integer.parseInt(agmCmd.getCommandArray()[2]);
                    // The code is used as an index into AGMBase.scriptPermissionName. A value
                    // outside the array throws, and the outer catch handles it.
                    String permissionName = AGMBase.scriptPermissionName[permissionCode];
                    // Field 3 picks the path. true asks the user through PermissionUtil.request,
                    // and anything else only checks the current state and replies at once.
                    boolean willCheck = Boolean.parseBoolean(agmCmd.getCommandArray()[3]);
                    if (willCheck) { //需要申请授权
                        PermissionUtil.request(EglsBase.gameActivity, permissionName, mOnPermissionCallback);
                    } else { //不需要授权
                        int status = PermissionUtil.check(EglsBase.gameActivity, permissionName);
                        // The reply is "<code>|<granted>". For example, code 2 with the permission
                        // granted sends "2|true" to the stored callback script, the same format
                        // the callback object uses.
                        AGMHelper.getInstance().runScripts(callbackScriptName, permissionCode + "|" + (status == PackageManager.PERMISSION_GRANTED));
                    }
                    break;
                case MESSAGE_GET_RES_PATH:
                    // Sends the external files directory with a separator appended, so "/x/files"
                    // arrives as "/x/files/" and the caller can append file names directly. The
                    // cache upload follows the send.
                    AGMNativeHelper.nativeSendResult(EglsBase.externalFileDir + File.separator);
                    AGMNativeHelper.uploadNativeCache();
                    break;
                // These ids are accepted and ignored here, so they break out without the default
                // branch's print.
                case MESSAGE_NOTIFY_OPEN:
                case MESSAGE_NOTIFY_CLOSE:
                case MESSAGE_GET_AGM_DATA:
                case MESSAGE_HTTPS_GET_DATA:
                case MESSAGE_GET_INIT_DATA:
                    break;
                case MESSAGE_SYS_SHARE:
                    // The system share takes its own command object from getSystemShareCmd, not
                    // the getShareCmd object the platform share cases below use.
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().requestSystemShare(agmCmd.getSystemShareCmd());

                        }
                    });
                    break;
                // Each platform share case posts to the UI thread and passes the same getShareCmd
                // object to the lib interface method for that platform. The cases differ only in
                // which method they call.
                case MESSAGE_REQUEST_WECHAT_SHARE:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkWeChatShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_WEIBO_SHARE:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkWeiBoShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_QQ_SHARE:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkQQShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_FACEBOOK_SHARE:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkFacebookShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_LINE_SHARE:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLINEShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_NAVERCAFE_SHARE:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkNaverCafeShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_SHOW_INPUT:
                    // The last three fields are the text tail, the input type and the maximum
                    // length. Every field between field 1 and the tail is rejoined with "@". The
                    // array must hold at least four fields. A shorter one fails on the UI thread,
                    // outside handleMessage's catch.
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String content = "";
                            // This loop runs length - 4 times. For ["300","a","b","c","1","20"] it
                            // builds "a@b@", then the tail field "c" makes "a@b@c", with type 1
                            // and a maximum length of 20. With exactly four fields the loop runs
                            // zero times and the text is field 1 alone.
                            for (int i = 0; i < agmCmd.getCommandArray().length - 4; i++) {
                                content += agmCmd.getCommandArray()[i + 1] + "@";
                            }

                            content += agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 3];
                            int type = Integer.parseInt(agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 2]);
                            int maxlength = Integer.parseInt(agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 1]);
                            AGMFloateInput.getInstance().open(EglsBase.gameActivity, content, type, maxlength);
                        }
                    });
                    break;
                case MESSAGE_CLOSE_INPUT:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMFloateInput.getInstance().close(EglsBase.gameActivity);
                        }
                    });
                    break;
                case MESSAGE_SHOW_ECODE_INPUT:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This compact form needs at least four fields: field 1 is the
                            // URL-encoded text, and fields 2 and 3 are the type and the maximum
                            // length. With fewer, it prints an error and opens nothing. If
                            // decoding throws UnsupportedEncodingException, the text stays "".
                            if (agmCmd.getCommandArray().length >= 4) {
                                String content = "";
                                try {
                                    content = URLDecoder.decode(agmCmd.getCommandArray()[1], "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                int type = Integer.parseInt(agmCmd.getCommandArray()[2]);
                                int maxlength = Integer.parseInt(agmCmd.getCommandArray()[3]);
                                AGMFloateInput.getInstance().open(EglsBase.gameActivity, content, type, maxlength);
                            } else {
                                System.out.println("show input error");
                            }
                        }
                    });
                    break;
                case MESSAGE_NET_CONN_CHANGE:
                    // All three flags are cleared first so no earlier state carries over. Then
                    // only a Wi-Fi or mobile active network sets them. Any other network type,
                    // like no network at all, leaves all three false.
                    ConnectivityManager conMan = (ConnectivityManager) EglsBase.gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    AGMBase.STATUS_CONNECTION = false;
                    AGMBase.STATUS_WIFI = false;
                    AGMBase.STATUS_MOBILE = false;
                    NetworkInfo netInfo = conMan.getActiveNetworkInfo();
                    if (netInfo == null) {
                        AGMBase.STATUS_CONNECTION = false;
                        AGMBase.STATUS_WIFI = false;
                        AGMBase.STATUS_MOBILE = false;
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        AGMBase.STATUS_CONNECTION = true;
                        AGMBase.STATUS_WIFI = true;
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        AGMBase.STATUS_CONNECTION = true;
                        AGMBase.STATUS_MOBILE = true;
                    }
                    AGMTester.printDebug("STATUS_CONNECTION : " + AGMBase.STATUS_CONNECTION);
                    AGMTester.printDebug("STATUS_WIFI : " + AGMBase.STATUS_WIFI);
                    AGMTester.printDebug("STATUS_MOBILE : " + AGMBase.STATUS_MOBILE);
                    // The flags map to two cache keys. Wi-Fi gives netState "wifi" and wifi
                    // "true", mobile gives "mobile" and "false", and no connection gives "none"
                    // and "false".
                    if (AGMBase.STATUS_CONNECTION) {
                        if (AGMBase.STATUS_WIFI) {
                            AGMNativeHelper.setNativeCache("netState", "wifi");
                            AGMNativeHelper.setNativeCache("wifi", "true");
                        } else if (AGMBase.STATUS_MOBILE) {
                            AGMNativeHelper.setNativeCache("netState", "mobile");
                            AGMNativeHelper.setNativeCache("wifi", "false");
                        }
                    } else {
                        AGMNativeHelper.setNativeCache("netState", "none");//not connection
                        AGMNativeHelper.setNativeCache("wifi", "false");//not wifi
                    }
                    // The upload comes after both keys are set, so one upload carries netState and
                    // wifi together. Then the raw command array is forwarded to the lib
                    // interface's netConnChange.
                    AGMNativeHelper.uploadNativeCache();

                    AGMHelper.getInstance().getLibInterface().netConnChange(agmCmd.getCommandArray());
                    break;
                case MESSAGE_ADD_LOCAL_NOTIFY:

                    break;
                case MESSAGE_REMOVE_LOCAL_NOTIFY:

                    break;
                case MESSAGE_SDK_LOGIN:
                    // Each SDK case below posts to the UI thread. It asks AGMCommander for the
                    // typed command object that its lib interface method expects, or passes the
                    // raw array where no typed getter is used.
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLogin(agmCmd.getLoginCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_LOGOUT:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLogout(agmCmd.getLogoutCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_USER_CENTER:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkUserCenter(agmCmd.getUserCenterCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_CHANGE_ACCOUNT:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkChangeAccount(agmCmd.getSwitchAccountCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_SET_TOOLBOX:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkSetToolBox(agmCmd.getSetFloatViewCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_PAYMENT:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkPayment(agmCmd.getPurchaseCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_CUSTOMER_SERVICE:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkCustomerService(agmCmd.getCustomerServiceCmd());
                        }
                    });
                    break;
                // The enter-game, create-role, logout, exit-game, level-up and select-server data
                // cases all build the same getUserInfoSubmitCmd object. They differ only in which
                // lib interface method receives it.
                case MESSAGE_SDK_ENTER_GAME_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkEnterGameData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_CREATE_ROLE_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkCreateRoleData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_LOGOUT_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLogoutData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_EXIT_GAME_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkExitGameData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_ROLE_LEVEL_UP_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkRoleLevelUpData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_PLAYER_SELECT_SERVER_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkPlayerSelectServerData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_BEGINNER_MISSION_STATUS:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkBeginnerMissionStatus(agmCmd.getBeginnerMissionStatusCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_START_APP:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkStartApp(agmCmd.getCommandArray());
                        }
                    });
                    break;
                // MESSAGE_SDK_LOGIN_SUCCEED and MESSAGE_SDK_REGISTER_SUCCEED below both call
                // sdkAuthSuccess with the raw command array.
                case MESSAGE_SDK_LOGIN_SUCCEED:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkAuthSuccess(agmCmd.getCommandArray());
                        }
                    });
                    break;
                case MESSAGE_SDK_REGISTER_SUCCEED:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkAuthSuccess(agmCmd.getCommandArray());
                        }
                    });
                    break;
                case MESSAGE_SDK_EXIT_APP:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkExitApp(agmCmd.getCommandArray());
                        }
                    });
                    break;
                case MESSAGE_SDK_BACK_LOGIN:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkBackLogin(agmCmd.getCommandArray());
                        }
                    });
                    break;
                case MESSAGE_SDK_SHARE:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkShare(agmCmd.getSDKShareCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_SAVE_SCREENSHOTS:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Field 1 is the image path, saved to the gallery through ImageUtil. A
                            // failed save is only logged, and no callback script is run.
                            if (agmCmd.getCommandArray()[1] != null) {
                                String imagePath = agmCmd.getCommandArray()[1];
                                if (!ImageUtil.saveGallery(imagePath)) {
                                    AGMTester.printDebug("保存截图失败!!!");
                                }
                            }
                        }
                    });
                    break;
                case MESSAGE_GET_APK_LABEL_NAME:
                    // Field 1 is the callback script and field 2 is a package name. The reply is
                    // "<package>@<app label>" with all whitespace removed, for example
                    // "com.a.b@My Game" becomes "com.a.b@MyGame".
                    if (agmCmd.getCommandArray() != null && agmCmd.getCommandArray().length > 2) {
                        String appLabel = AGMSystem.getInstalledAppLabel(EglsBase.gameActivity, agmCmd.getCommandArray()[2]);
                        String scriptParam = agmCmd.getCommandArray()[2] + "@" + appLabel;
                        AGMHelper.getInstance().runScripts(agmCmd.getCommandArray()[1], scriptParam.replaceAll("\\s*", ""));
                    }
                    break;
                case MESSAGE_GET_RUNNING_APP_INFO:
                    // The running-app list is fetched before the branch and has its whitespace
                    // stripped before it is sent. Field 1, when present, names the callback
                    // script.
                    String runningAppInfo = AGMSystem.getRunningAppInfo(EglsBase.gameActivity);
                    if (agmCmd.getCommandArray() != null && agmCmd.getCommandArray().length > 1) {
                        AGMHelper.getInstance().runScripts(agmCmd.getCommandArray()[1], runningAppInfo.replaceAll("\\s*", ""));
                    }
                    else {
                        // With no script name in the command, the callback is chosen by gameType.
                        // TYPE_GAME_ARMED_WARRIORS calls "game_getRunningApkName" and any other value calls
                        // "Platform_getRunningAppCallBack".
                        if (AGMBase.gameType == AGMBase.TYPE_GAME_ARMED_WARRIORS) {
                            AGMHelper.getInstance().runScripts("game_getRunningApkName", runningAppInfo.replaceAll("\\s*", ""));
                        } else {
                            AGMHelper.getInstance().runScripts("Platform_getRunningAppCallBack", runningAppInfo.replaceAll("\\s*", ""));
                        }
                    }
                    break;
                case MESSAGE_GET_INSTALLED_APP_INFO:
                    // The installed-app list is sent only when field 1 names a callback script.
                    // Unlike the running-app case, there is no gameType fallback, so without field
                    // 1 the list is fetched and nothing is sent.
                    String installedAppInfo = AGMSystem.getInstalledAppInfo(EglsBase.gameActivity, true);
                    if (agmCmd.getCommandArray() != null && agmCmd.getCommandArray().length > 1) {
                        AGMHelper.getInstance().runScripts(agmCmd.getCommandArray()[1], installedAppInfo.replaceAll("\\s*", ""));
                    }
                    break;
                default:
                    // Any id without a case, including declared constants that have none above,
                    // prints its id here and does nothing else.
                    System.out.println("other commandId:" + agmCmd.getCommandId());
                    break;
            }

        } catch (Exception e) {
            // Catches parsing, index and decoding errors from the synchronous cases, so a bad
            // command prints a trace instead of propagating to the caller.
            e.printStackTrace();
        }
    }

    /**
     * This field and callbackScriptName are shared between MESSAGE_CHECK_DEVICE_PERMISSION and
     * mOnPermissionCallback. They hold only the latest request's values, so a second check started
     * before the first finishes makes both replies go to the second script and code.
     */
    private int permissionCode = 0;
    private String callbackScriptName = "";

    /**
     * onContinue asks again for the same permission with this same callback. onClosed replies
     * "<code>|false" and onActive replies "<code>|true", the same format as the check-only path in
     * handleMessage.
     */
    private OnPermissionCallback mOnPermissionCallback = new OnPermissionCallback() {
        @Override
        public void onContinue(Activity activity, String permission) {
            PermissionUtil.request(EglsBase.gameActivity, permission, mOnPermissionCallback);
        }

        @Override
        public void onClosed(Activity activity, String permission, boolean stopTip) {
            AGMHelper.getInstance().runScripts(callbackScriptName, permissionCode + "|false");
        }

        @Override
        public void onActive(Activity activity, String permission) {
            AGMHelper.getInstance().runScripts(callbackScriptName, permissionCode + "|true");
        }
    };


    /**
     * Gets the Vibrator from the activity and vibrates once for the given milliseconds. On Android
     * this requires the VIBRATE permission in the manifest. It is static, so it needs no handler
     * instance.
     */
    public static void vibrate(final Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
