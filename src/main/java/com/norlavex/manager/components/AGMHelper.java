/*
 * Singleton that runs a native game engine inside a host activity, relaying that activity's
 * lifecycle, key, permission and intent callbacks to the native layer and support libraries.
 * Startup is chained: onCreate checks its arguments, starts a thread pool and initialises
 * EglsBase. Its init callback binds AGMGameService and asks for storage permission, and the
 * permission callback calls continueCreate once read access is granted. continueCreate builds the
 * GL view and splash, fills the native cache and starts prepareResources, which copies assets and
 * loads the shared library on the pool before showing the game view on the UI thread. The
 * activity, game view, executor, typed-text buffer and several flags live on the one shared
 * instance, and onCreate must run before the other methods because they use mActivity and the
 * native handler.
 */
package com.norlavex.manager.components;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.lib.DemoGLSurfaceViewUpFour;
import com.norlavex.manager.activities.AGMVideoPlayActivity;
import com.norlavex.manager.background.AGMGameService;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.bean.AGMMedia;
import com.norlavex.manager.bean.AGMPropUser;
import com.norlavex.manager.interfaces.AGMInteractionListener;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.anim.view.AnimView;
import com.norlavex.support.anim.view.FanSplashView;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.InputUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.ViewUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fields persist in the static instance for the life of the process, and each onCreate call
 * overwrites the activity, handler and listener.
 */
public class AGMHelper {

    /**
     * Created lazily by getInstance; no other code assigns it.
     */
    private static AGMHelper instance = null;
    private DemoGLSurfaceView gameView;
    /**
     * Pool size is fixed when the instance is built, from the processor count the runtime reports
     * at that moment.
     */
    private final int threadCount = Runtime.getRuntime().availableProcessors();

    private AGMNativeHandler mAgmNativeHandler = null;
    private AGMInteractionListener mAgmInteractionListener = null;
    private OrientationEventListener mOrientationEventListener = null;
    private OnAGMHelperListener mOnAGMHelperListener = null;

    private AGMHelperReceiver mAgmHelperReceiver = null;
    private AGMContentObserver mAgmContentObserver = null;

    private ExecutorService mExecutorService = null;
    private PowerManager.WakeLock mWakeLock = null;

    private Activity mActivity = null;
    private FanSplashView mFanSplashView = null;
    private FrameLayout gameLayout = null;

    /**
     * Becomes true at the end of continueCreate; onResume checks it because gameView stays null
     * until continueCreate has run.
     */
    private boolean isOnCreated = false;
    /**
     * Makes the joypad string go to native code once, on the first gamepad key.
     */
    private boolean isSetJoyPad = false;
    private boolean isNeedResetInputBox = false;
    private boolean isCanCloseFloateInput = false;
    private float resetInputBoxY = 0.0f;

    private Intent agmServiceIntent = null;
    /**
     * True between onServiceConnected and either onServiceDisconnected or onDestroy;
     * startNotificationService sends only while it holds.
     */
    private boolean isBoundMessenger = false;
    private Messenger agmServiceMessenger = null;
    private Messenger agmClientMessenger = null;
    private ServiceConnection mServiceConnection = null;

    private boolean isPressShift = false;
    /**
     * Text typed on a hardware keyboard, built up by dispatchKeyEvent and reported in full to the
     * listener after each change.
     */
    private String typeContent = "";

    /**
     * resFileCount, currentSaveFileIndex and currentProgress drive the splash progress bar during
     * asset copying.
     */
    private int resFileCount = 0;
    private int currentSaveFileIndex = 0;
    private int currentProgress = 0;
    /**
     * Set by the failure branch of prepareResources; the init-complete runnable skips showGameView
     * while it is true.
     */
    private boolean isNoResources = false;


    private AGMHelper() {
    }

    /**
     * Synchronized, so two threads calling this for the first time still share one instance.
     */
    public static synchronized AGMHelper getInstance() {
        if (instance == null) {
            instance = new AGMHelper();
        }
        return instance;
    }

    /**
     * Each failed check calls exitGame and returns before the executor, EglsBase, service binding
     * or permission request is started.
     */
    public void onCreate(Activity activity, AGMNativeHandler handler, OnAGMHelperListener listener) {
        AGMTester.printDebug("AGMHelper -> onCreate()");
        mActivity = activity;
        mAgmNativeHandler = handler;
        mOnAGMHelperListener = listener;

        if (mActivity == null) {
            exitGame();
            return;
        }

        if (mAgmNativeHandler == null) {
            exitGame();
            return;
        }

        // The activity has to implement AGMInteractionListener because onInitOK casts it to that
        // type.
        if (!(mActivity instanceof AGMInteractionListener)) {
            exitGame();
            return;
        }

        // The pool is created here, receives the resource task from prepareResources and is shut
        // down in onDestroy.
        mExecutorService = Executors.newFixedThreadPool(threadCount);

        // 初始化EglsBase
        EglsBase.init(mActivity, 1, new OnEglsBaseListener() {

            @Override
            public void onInitOK() {
                AGMTester.printDebug("OnEglsBaseListener -> onInitOK()");

                // The instanceof check in onCreate ensures this cast succeeds.
                mAgmInteractionListener = (AGMInteractionListener) mActivity;

                // 声明Service绑定回调
                mServiceConnection = new ServiceConnection() {

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        agmServiceMessenger = null;
                        isBoundMessenger = false;
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // Wraps the service binder so requests can be sent to it as Message
                        // objects.
                        agmServiceMessenger = new Messenger(service);
                        isBoundMessenger = true;
                    }
                };

                // A non-null agmServiceIntent also tells onDestroy that bindService was called and
                // an unbind is due.
                agmServiceIntent = new Intent(mActivity, AGMGameService.class);
                mActivity.bindService(agmServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

                // Replies from the service reach AGMHelperHandler through this messenger, which
                // startNotificationService sets as replyTo.
                agmClientMessenger = new Messenger(new AGMHelperHandler());

                // Starts the chain in mOnPermissionCallback: write access, then read access, then
                // continueCreate.
                PermissionUtil.setNecessary(true);
                PermissionUtil.request(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, mOnPermissionCallback);
            }
        });
    }

    public void onResume() {
        AGMTester.printDebug("AGMHelper -> onResume");

        // Immersive mode is applied again on each resume.
        AGMSystem.setImmersiveSticky(mActivity);

        if (gameView != null) {
            gameView.setFullScreen();
        }

        if (mAgmContentObserver != null) {
            mAgmContentObserver.onResume();
        }

        // Without this flag gameView.onResume would run on a null view when the activity resumes
        // before permissions complete.
        if (isOnCreated) {
            gameView.onResume();


            AGMNativeHelper.nativeResume();
        }
    }

    public void onPause() {
        AGMTester.printDebug("AGMHelper -> onPause");

        // The isHeld check keeps release from being called on a lock that is not currently held.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        // nativePause runs on every pause, whether or not creation has finished.
        AGMNativeHelper.nativePause();
    }

    public void onStop() {
        AGMTester.printDebug("AGMHelper -> onStop");

        if (mAgmContentObserver != null) {
            mAgmContentObserver.onStop();
        }
    }

    public void onDestroy() {
        AGMTester.printDebug("AGMHelper -> onDestroy");

        // The receiver is nulled after unregistering so a later onDestroy does not unregister it
        // twice.
        if (mAgmHelperReceiver != null) {
            mActivity.unregisterReceiver(mAgmHelperReceiver);
            mAgmHelperReceiver = null;
        }

        if (mAgmContentObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(mAgmContentObserver);
        }

        if (gameView != null) {
            gameView.finishRender();
        }

        // Unbinds only if onInitOK ran and created the intent, which is also where bindService was
        // called.
        if (agmServiceIntent != null) {
            mActivity.unbindService(mServiceConnection);
        }

        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        // shutdown accepts no new tasks but lets a resource copy already running finish.
        mExecutorService.shutdown();

        // unbindService does not trigger onServiceDisconnected, so the messenger state is reset
        // here by hand.
        isBoundMessenger = false;
        agmServiceMessenger = null;
    }

    public void onNewIntent() {
        AGMTester.printDebug("AGMHelper -> onNewIntent");

        // Reads mActivity.getIntent(), so the activity must call setIntent with the new intent
        // before this for its data to be seen.
        Uri uri = mActivity.getIntent().getData();

        if (uri != null) {
            // The URI query names the script and the fragment is its argument; for example
            // "?Foo#bar" runs script Foo with "bar".
            String scriptName = uri.getQuery();
            String scriptArg = uri.getFragment();

            runScripts(scriptName, scriptArg);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AGMTester.printDebug("AGMHelper -> onActivityResult");

        PermissionUtil.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AGMTester.printDebug("AGMHelper -> onRequestPermissionsResult");

        PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Returns true when the key was consumed here and false to let the activity apply its default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AGMTester.printDebug("AGMHelper -> onKeyDown : keyCode = " + keyCode);

        boolean result = true;

        // The first gamepad key sets the native "joypad" string; keys from the pad that are not
        // gamepad buttons still return true but go nowhere.
        if (AGMInputKeyControl.isGamePadDevice(keyCode, event)) { // joypad
            if (!isSetJoyPad) {
                // set string
                AGMNativeHelper.nativeSetString("joypad", "true");
                isSetJoyPad = true;
            }

            // key event
            if (KeyEvent.isGamepadButton(keyCode)) {
                AGMNativeHelper.nativeKeyDown(keyCode);
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // echo event
            if (AGMFloateMedia.getInstance().isVisibility()) { // 隐藏浮动视频
                // While floating video is visible, back runs the stored video callback with "0" if
                // one exists; otherwise it closes the video directly.
                if (!FormatUtil.isEmpty(AGMBase.videoCallbackScript)) { // 主动关闭视频，执行回调
                    getInstance().runScripts(AGMBase.videoCallbackScript, "0");
                } else {
                    AGMFloateMedia.getInstance().close(mActivity);
                }

            } else {
                // When no floating video is shown, back goes to native code and also runs the
                // System_back_sdk script.
                AGMNativeHelper.nativeKeyDown(keyCode);

                getInstance().runScripts("System_back_sdk", "");
            }

        } else {
            result = false;
        }

        return result;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AGMTester.printDebug("AGMHelper -> onKeyUp : keyCode = " + keyCode);

        boolean result = true;

        // Mirrors onKeyDown without the joypad flag or the floating-video check, so back release
        // always goes straight to native code.
        if (AGMInputKeyControl.isGamePadDevice(keyCode, event)) { // joypad
            // key event
            if (KeyEvent.isGamepadButton(keyCode)) {
                AGMNativeHelper.nativeKeyUp(keyCode);
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // echo event
            AGMNativeHelper.nativeKeyUp(keyCode);
        } else {
            result = false;
        }

        return result;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():action = " + event.getAction());
        AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():keyCode = " + event.getKeyCode());

        boolean result = true;

        int keyCode = event.getKeyCode();
        String tempContent = "";

        // Multi-character input is appended whole; if getCharacters is null, control falls to the
        // final return false.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            // 位于KeyEvent.ACTION_DOWN和KeyEvent.ACTION_UP的中间,
            // 输入字符数不为0的时候，判断你是否按下了shift键
            tempContent = event.getCharacters();
            AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():tempContent = " + tempContent);

            if (tempContent != null) {
                typeContent += tempContent;

                if (typeContent != null && mOnAGMHelperListener != null) {
                    mOnAGMHelperListener.onTypeContentChanged(typeContent);
                }

                return result;
            }

        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // Shift state is kept so InputUtil.getKeyCodeString can choose shifted characters on
            // key release.
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                isPressShift = true;
                return result;

            } else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return false;

            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                return result;
            }

        } else if (event.getAction() == KeyEvent.ACTION_UP) {

            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                isPressShift = false;
                return result;

            } else if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                return false;

            } else if (keyCode == KeyEvent.KEYCODE_DEL) { // 删除
                // Removes the last character, e.g. "abc" becomes "ab"; an empty buffer is left
                // unchanged but the event is still consumed.
                if (typeContent.length() > 0) {
                    typeContent = typeContent.substring(0, typeContent.length() - 1);
                    AGMTester.printDebug("AGMHelper -> dispatchKeyEvent():typeContent = " + typeContent);

                    if (typeContent != null && mOnAGMHelperListener != null) {
                        mOnAGMHelperListener.onTypeContentChanged(typeContent);
                    }

                }

                return result;
            }

            // Other released keys are converted to text; a null result means no character and
            // returns false. Press events for ordinary keys also return false, since their text is
            // added on release.
            tempContent = InputUtil.getKeyCodeString(event, isPressShift);

            if (tempContent != null) {
                typeContent += tempContent;

                if (typeContent != null && mOnAGMHelperListener != null) {
                    mOnAGMHelperListener.onTypeContentChanged(typeContent);
                }

                return result;
            }
        }

        return false;
    }

    /**
     * Root resource properties load on every call, but the request is sent only while the service
     * is bound; its reply is handled by AGMHelperHandler.
     */
    public void startNotificationService(Activity activity) {
        AGMBase.loadRootResProp();

        if (isBoundMessenger) {
            Message msg = Message.obtain(null, AGMBase.CODE_REQUEST_START_NOTIFY, 0, 0);
            msg.replyTo = agmClientMessenger;

            try {
                agmServiceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void receiveInputState() {
        // The native input state is read on the calling thread and acted on in the UI runnable;
        // states other than 1, 2 and 3 do nothing.
        final int inputState = AGMNativeHelper.nativeGetInputState(); // 获取输入状态

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 开启悬浮输入框
                    if (inputState == 1) {
                        // Opens the floating input box prefilled with the current native input
                        // string.
                        AGMFloateInput.getInstance().open(mActivity, AGMNativeHelper.nativeGetInputString(), 0, 1024);

                    } else if (inputState == 2) { // 关闭悬浮输入框

                        AGMFloateInput.getInstance().finish(EglsBase.gameActivity);

                    } else if (inputState == 3) { // 退出游戏
                        // Both branches call onCommand("1024") when the SDK exit method is
                        // enabled; they differ only in the fallback, a local dialog for
                        // TYPE_GAME_ARMED_WARRIORS and the System_showExitDialog script otherwise.
                        switch (AGMBase.gameType) {
                            case AGMBase.TYPE_GAME_ARMED_WARRIORS:
                                if (AGMBase.isUseSDKExitMethod) {
                                    AGMHelper.this.onCommand("1024");
                                } else {
                                    AGMHelper.this.showExitDialog();
                                }
                                break;

                            default:
                                if (AGMBase.isUseSDKExitMethod) {
                                    AGMHelper.this.onCommand("1024");
                                } else {
                                    AGMHelper.getInstance().runScripts("System_showExitDialog", "0");
                                }
                                break;
                        }
                    }
                }
            });
        }
    }

    public void runScripts(String scriptName, String parameter) {
        AGMNativeHelper.nativeRunScript(scriptName, parameter);
    }

    /**
     * A null array is ignored instead of being passed to native code.
     */
    public void runScripts(String scriptName, byte[] dataArray) {
        if (dataArray != null) {
            AGMNativeHelper.nativeRunScript(scriptName, dataArray);
        }
    }

    public void requestSystemShare(AGMCommander.SystemShareCmd cmd) {
        int shareMode = cmd.getShareContentMode();
        String activityTitle = cmd.getSystemDialogTitle();

        String msgTitle = cmd.getShareContentTitle();
        String msgText = cmd.getShareContentText();
        String imgPath = cmd.getShareContentImage();

        // Relative image paths are made absolute before the share request is built.
        imgPath = FileUtil.absolute(imgPath); // 绝对路径
        AGMSystem.share(shareMode, activityTitle, msgTitle, msgText, imgPath);
    }

    public void restartApp() {
        exitGame();
    }

    /**
     * Reads path from index 1, type from 2, local flag from 3, action from 4, x, y, w and h from 5
     * to 8, mode from 9 and callback script from 10; index 0 is not read, and fewer than three
     * elements does nothing.
     */
    public void playVideo(String[] msgArr) {
        // 初始化视频处理属性
        if (msgArr.length >= 3) {
            String videoPath = null;

            // Integer.parseInt throws NumberFormatException for non-numeric text, and nothing here
            // catches it.
            int videoType = Integer.parseInt(msgArr[2]);

            // Only an explicit "true" at index 3 marks a local file, whose path is then made
            // absolute; e.g. {"x","v.mp4","1","true"} plays local v.mp4 full screen with type 1
            // and action 0.
            boolean isLocalFile = msgArr.length > 3 && Boolean.parseBoolean(msgArr[3]); // 是否为本地文件

            if (isLocalFile) { // 本地文件
                videoPath = FileUtil.absolute(msgArr[1]);
            } else {
                videoPath = msgArr[1];
            }

            if (msgArr.length > 3) {
                isLocalFile = Boolean.parseBoolean(msgArr[3]);
            }

            int actionType = 0;
            if (msgArr.length > 4) {
                actionType = Integer.parseInt(msgArr[4]);
            }

            // 视频播放窗口属性
            float scaleX = 0.0f;
            float scaleY = 0.0f;
            float scaleW = 1.0f;
            float scaleH = 1.0f;

            // 视频播放方式 default 0
            int videoMode = 0;

            // The window values are read only when at least ten elements exist; otherwise the
            // video fills the window (0, 0, 1, 1) in mode 0.
            if (msgArr.length > 9) {
                scaleX = Float.parseFloat(msgArr[5]);
                scaleY = Float.parseFloat(msgArr[6]);
                scaleW = Float.parseFloat(msgArr[7]);
                scaleH = Float.parseFloat(msgArr[8]);

                videoMode = Integer.parseInt(msgArr[9]);
            }

            // 视频播放回调方法
            if (msgArr.length > 10) {
                // Kept in AGMBase so that the back key and the floating player's status callback
                // can run the same script later.
                AGMBase.videoCallbackScript = msgArr[10];
            }

            switch (videoMode) {

                // Mode 0 launches AGMVideoPlayActivity, passing every parsed value as an intent
                // extra.
                case 0:
                    // 全屏视频播放
                    Intent playIntent = new Intent(mActivity, AGMVideoPlayActivity.class);
                    playIntent.putExtra("videoPath", videoPath);
                    playIntent.putExtra("videoType", videoType);
                    playIntent.putExtra("isLocalFile", isLocalFile);
                    playIntent.putExtra("actionType", actionType);
                    playIntent.putExtra("scaleX", scaleX);
                    playIntent.putExtra("scaleY", scaleY);
                    playIntent.putExtra("scaleW", scaleW);
                    playIntent.putExtra("scaleH", scaleH);
                    mActivity.startActivity(playIntent);
                    break;

                case 1:
                    // 悬浮视频播放
                    if (actionType == -1 || actionType == 0) { // 显示(父窗口播放)
                        AGMFloateMedia.getInstance().setOnVideoPlayListener(new OnVideoPlayListener() {

                            @Override
                            public void onStatus(int statusCode) {
                                switch (statusCode) {

                                    // Only status code 5 runs the stored callback script, with
                                    // argument "0".
                                    case 5:
                                        getInstance().runScripts(AGMBase.videoCallbackScript, "0");
                                        break;

                                    default:
                                        break;
                                }
                            }
                        });

                        AGMFloateMedia.getInstance().prepare(mActivity, videoPath, scaleX, scaleY, scaleW, scaleH);
                        AGMFloateMedia.getInstance().open(mActivity);

                    } else if (actionType == 1) { // 隐藏
                        AGMFloateMedia.getInstance().close(mActivity);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    public void onCommand(String content) {
        // The raw command string is parsed by AGMCommander.create and handled by the native
        // handler set in onCreate.
        mAgmNativeHandler.handleMessage(AGMCommander.create(content));
    }

    public void exitGame() {
        // Before the start has set the listener, exiting finishes the activity.
        if (getLibInterface() != null) {
            // When neither a listener nor an activity exists, nothing happens.
            getLibInterface().exit();
        } else if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * 显示游戏退出确认对话框
     */
    public void showExitDialog() {
        // Title and message are looked up by resource name at runtime.
        String title = mActivity.getString(ResUtil.getStringId(mActivity, "egls_agm_text_tip"));
        String message = mActivity.getString(ResUtil.getStringId(mActivity, "egls_agm_talk_exitgame"));

        // Confirming exits the game and cancelling only dismisses the dialog.
        DialogUtil.showDialog(mActivity, title, message, null, new OnDialogCallback() {

            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                AGMHelper.getInstance().exitGame();
            }
        }, null, new OnDialogCallback() {

            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void showGameView() {
        // The splash is hidden and removed from the layout before the GL view is shown;
        // initGameView creates both splash and layout.
        if (mFanSplashView != null) {
            mFanSplashView.setVisibility(View.GONE);
            gameLayout.removeView(mFanSplashView);

        }

        if (gameView != null) {
            gameView.setVisibility(View.VISIBLE);
        }
    }

    public AGMInteractionListener getLibInterface() {
        return mAgmInteractionListener;
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    public AGMNativeHandler getAGMNativeHandler() {
        return mAgmNativeHandler;
    }

    public DemoGLSurfaceView getGameView() {
        return gameView;
    }

    /**
     * Needs mActivity, so it fails if onCreate never stored an activity.
     */
    public AssetManager getAssetManager() {
        return mActivity.getAssets();
    }

    /**
     * 检测SD卡及可用空间，拷贝资源到SD卡，加载动态库
     */
    private void prepareResources() {
        // 1.检测SD卡是否可用
        if (EglsBase.externalFileDir == null) {
            // Without external storage only the blocking dialog is shown, and no copy or library
            // load starts.
            String message = EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_agm_talk_nosdcard"));
            showForbiddenDialog(message);

        } else {
            // 2.检测可用空间
            long availableSize = AGMSystem.getSDCardAvailableSize(); // 可用空间，默认单位MB
            // The space check runs only on the first launch. The limit comes from EGLS_LIMIT_SIZE
            // meta-data and falls back to 500 if the lookup throws; e.g. 320 MB free against 500
            // shows the message with "320MB" appended and stops.
            if (AppUtil.isFirstRun(mActivity)) { // 仅在第一次启动时启用EGLS_LIMIT_SIZE
                int eglsLimitSize = 500;

                try {
                    eglsLimitSize = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_LIMIT_SIZE", 500);
                } catch (Exception e) {
                }

                if (availableSize < eglsLimitSize) { // 可用空间不足
                    String message = EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_agm_talk_sdcardsmall"));
                    message += availableSize + "MB";

                    showForbiddenDialog(message);
                    return;
                }
            }

            // 3.拷贝资源到SD卡
            getInstance().getExecutorService().execute(new Runnable() {

                @Override
                public void run() {
                    AGMSystem.resetGamePropFile();

                    try {
                        // When release is needed, the directory is cleared except for user
                        // properties, then the asset list is read from file.prop.
                        if (AGMSystem.isNeedRelease(mActivity)) { // 是否需要解压资源
                            AGMSystem.cleanDirWithoutUserProp(EglsBase.externalFileDir);

                            InputStream fileInputStream = AGMHelper.getInstance().getAssetManager().open("file.prop");

                            HashMap<String, String> fileProp = new HashMap<String, String>();
                            if (fileInputStream != null) {
                                // 读取属性文件内容，解析属性内容
                                byte[] fileByteArr = new byte[fileInputStream.available()];
                                int index = 0;
                                while (fileByteArr.length - index != 0) {
                                    index += fileInputStream.read(fileByteArr, index, fileByteArr.length - index);
                                }

                                fileInputStream.close();

                                // 解析属性文件
                                FileUtil.loadPropData(fileByteArr, fileProp);
                            }

                            // Each file.prop entry maps an asset name to the number of parts it is
                            // stored in, and the entry count sets the progress total.
                            resFileCount = fileProp.size();
                            for (Map.Entry<String, String> entry : fileProp.entrySet()) {
                                final String assetName = entry.getKey();

                                int partCount = Integer.parseInt(entry.getValue());

                                AGMSystem.copyAssetsFileToExternalFileDir(assetName, partCount, 3);

                                // Progress is counted on the UI thread; with 4 files the bar shows
                                // 25, 50, 75 and 100, and the guard keeps extra posts from passing
                                // the total.
                                EglsBase.gameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentSaveFileIndex++;
                                        if (currentSaveFileIndex <= resFileCount) {
                                            currentProgress = (int) (((float) currentSaveFileIndex / (float) resFileCount) * 100);
                                            AGMTester.printDebug("AGMHelper -> prepareResources():[" + currentProgress + "%]" + "[No." + currentSaveFileIndex + "]" + "[" + assetName + "]");
                                            mFanSplashView.setProgress(currentProgress);
                                        }
                                    }
                                });
                            }

                            // A version.prop holding version 1 is written when no version code is
                            // found.
                            int versionCode = AGMSystem.getSDVersionCode(); // result zero if it not exists
                            if (versionCode < 1) {
                                HashMap<String, String> prop = new HashMap<String, String>();
                                prop.put("version", "1");
                                FileUtil.savePropFile(new File(EglsBase.externalFileDir + File.separator + "version.prop"), prop);
                            }
                        }

                        // 4.加载动态库到EglsBase.externalFileDir目录下
                        boolean isLoadSO = false;
                        try {
                            isLoadSO = AGMSystem.buildSharedLibrary();
                            if (!isLoadSO) {
                                String message = EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_agm_talk_libloadfail"));
                                showForbiddenDialog(message);
                                return;
                            }

                        } catch (IOException ex) {
                            AGMTester.toast(EglsBase.gameActivity, "AGMERR:010");
                            ex.printStackTrace();
                            showForbiddenDialog(EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_agm_talk_libloadfail")));
                            return;
                        }

                        try {
                            isLoadSO = AGMSystem.loadSharedLibrary();
                            if (!isLoadSO) {
                                String message = EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_agm_talk_libloadfail"));
                                showForbiddenDialog(message);
                                return;
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            showForbiddenDialog(EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_agm_talk_libloadfail")));
                            return;
                        }

                        // Only after a successful load is the native side marked loaded and the
                        // cache filled by initNativeCache uploaded.
                        AGMNativeHelper.setLoaded(true);
                        AGMNativeHelper.uploadNativeCache();

                        // The host is told initialisation finished, and the game view replaces the
                        // splash unless resources were flagged missing.
                        EglsBase.gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getInstance().getLibInterface().callbackInitOK();

                                if (!isNoResources) {
                                    getInstance().showGameView();
                                }
                            }
                        });

                    } catch (Exception e) {
                        // Any other failure clears the resource directory and its fonts and maps
                        // subfolders and sets isNoResources, without calling callbackInitOK.
                        FileUtil.deleteFileInDir(EglsBase.externalFileDir);
                        FileUtil.deleteFileInDir(EglsBase.externalFileDir + File.separator + "fonts");
                        FileUtil.deleteFileInDir(EglsBase.externalFileDir + File.separator + "maps");

                        AGMTester.toast(EglsBase.gameActivity, "AGMERR:012");
                        e.printStackTrace();

                        isNoResources = true;
                    }
                }
            });
        }
    }

    /**
     * Called only from the permission callback once read access is granted. Properties load first,
     * then the view, native cache and resource work; prepareResources needs mFanSplashView from
     * initGameView and uploads the cache initNativeCache fills.
     */
    private void continueCreate() {

        // 初始化属性文件
        EglsBase.loadPropFiles();
        AGMBase.init();
        AGMBase.loadPropData();

        AGMTester.printDebug("AGMHelper -> continueCreate()");

        initGameView();
        initNativeCache();
        prepareResources();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mOrientationEventListener = new OrientationEventListener(mActivity) {

                @Override
                public void onOrientationChanged(int orientation) {
                    setOrientation(orientation);
                }
            };

            // The listener is enabled only if the device can report orientation, so setOrientation
            // never runs otherwise.
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }
        }

        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep screen on

        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Register BroadcastReceiver
        if (mAgmHelperReceiver == null) {
            mAgmHelperReceiver = new AGMHelperReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");

            mActivity.registerReceiver(mAgmHelperReceiver, filter);
        }

        // Listener system image changes
        mAgmContentObserver = new AGMContentObserver(mActivity, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 1029 is both the what value checked here and the value passed to the observer;
                // the script gets "0|" plus the media data, e.g. "0|abc", or "0|null" without
                // media.
                if (msg.what == 1029) {
                    String data = "null";
                    if (msg.obj != null) {
                        AGMMedia agmMedia = (AGMMedia) msg.obj;
                        data = agmMedia.getData();
                    }

                    String parameter = "0" + "|" + data; // 状态码为0
                    AGMHelper.getInstance().runScripts(AGMBase.operationCallbackScript, parameter);
                }
            }
        }, 1029);

        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Watches the external images table itself, not URIs under it, since notifyForDescendants
        // is false.
        mActivity.getContentResolver().registerContentObserver(imageUri, false, mAgmContentObserver);

        // The listener hears onCreated before isOnCreated becomes true.
        if (mOnAGMHelperListener != null) {
            mOnAGMHelperListener.onCreated();
        }

        // 客户端游戏完成初始化
        isOnCreated = true;
    }

    private void initGameView() {
        // A full-size FrameLayout is added to the activity root to hold the GL view and the
        // splash.
        gameLayout = new FrameLayout(mActivity);
        ViewUtil.getRoot(mActivity).addView(gameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // API 14 and above use the DemoGLSurfaceViewUpFour subclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            gameView = new DemoGLSurfaceViewUpFour(EglsBase.gameActivity);
        } else {
            gameView = new DemoGLSurfaceView(EglsBase.gameActivity);
        }

        gameView.setFocusable(true);
        gameView.setFocusableInTouchMode(true);
        gameView.setFullScreen();
        gameView.setKeepScreenOn(true); // keep screen on
        // Kept hidden until showGameView, after resources and library are ready.
        gameView.setVisibility(View.GONE);

        gameLayout.addView(gameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 初始化加载界面
        AGMBase.bgImageId = ResUtil.getDrawableId(mActivity, "load_bg");
        mFanSplashView = new FanSplashView(mActivity);

        // Set load view attributes
        mFanSplashView.setBackgroundResource(AGMBase.bgImageId);

        mFanSplashView.setOnAnimFinishListener(new AnimView.OnAnimFinishListener() {

            @Override
            public void onFinished() {
                EglsBase.gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        // The splash is added to the layout only when assets must be released; it is created
        // either way because the progress runnable uses it.
        if (AGMSystem.isNeedRelease(mActivity)) {
            gameLayout.addView(mFanSplashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Floating input and floating media are bound to the activity before any command can open
        // them.
        AGMFloateInput.getInstance().init(mActivity);
        AGMFloateMedia.getInstance().init(mActivity);
    }

    private void initNativeCache() {
        // All values go into the native cache, pushed by uploadNativeCache; an exception stops the
        // remaining entries and is only printed.
        try {
            if (AGMBase.isGodModeForGoodGuy) {
                AGMNativeHelper.setNativeCache("log", "true");
            }

            AGMNativeHelper.setNativeCache("macAddress", AGMSystem.getFreeAccount());
            AGMNativeHelper.setNativeCache("platform", AGMSystem.getPlatform());
            AGMNativeHelper.setNativeCache("platformDevice", AGMSystem.getPlatformDevice());

            String platformVersion = AGMSystem.getPlatformVersion();
            AGMNativeHelper.setNativeCache("platformVersion", platformVersion);

            String uniqueNumber = AGMSystem.getUniqueNumber();
            AGMNativeHelper.setNativeCache("uid", uniqueNumber);

            String wifiState = AGMSystem.getWifiStateStr(mActivity);
            AGMNativeHelper.setNativeCache("wifi", wifiState);

            AGMNativeHelper.setNativeCache("path", EglsBase.externalFileDir);
            AGMNativeHelper.setNativeCache("serial", Build.SERIAL + "");
            AGMNativeHelper.setNativeCache("sdkVersion", EglsBase.sdkVersion);
            AGMNativeHelper.setNativeCache("eglsAppId", EglsBase.eglsAppId);

            AGMNativeHelper.setNativeCache("platformTotalMemory", AGMSystem.getPlatformTotalMemory(mActivity) + "");
            AGMNativeHelper.setNativeCache("platformAvailableMemory", AGMSystem.getPlatformAvailableMemory(mActivity) + "");
            AGMNativeHelper.setNativeCache("platformCPU", AGMSystem.getPlatformCPU());
            AGMNativeHelper.setNativeCache("platformCPUMaxFreq", AGMSystem.getPlatformCPUMaxFreq());
            AGMNativeHelper.setNativeCache("platformCoreNum", AGMSystem.getPlatformCoreNum() + "");
            AGMNativeHelper.setNativeCache("platformGPUMaxFreq", AGMSystem.getPlatformGPUMaxFreq() + "");
            // Reports the virtual bar width, or the height when the width is 0; e.g. width 0 and
            // height 96 gives "96".
            AGMNativeHelper.setNativeCache("platformVirtualBarSize", (EglsBase.virtualBarWidth == 0) ? (EglsBase.virtualBarHeight + "") : (EglsBase.virtualBarWidth + ""));
            AGMNativeHelper.setNativeCache("platformIsRoot", AGMSystem.isRootSystem() + "");

            String platformLocale = Locale.getDefault().toString();
            AGMNativeHelper.setNativeCache("platformLocale", platformLocale);
            // Stores the index of the first AGMGameLocale whose text equals the default locale,
            // such as "en_US"; with no match the key is not set.
            for (int i = 0; i < AGMBase.AGMGameLocale.values().length; i++) {
                if (platformLocale.equals(AGMBase.AGMGameLocale.values()[i].toString())) {
                    AGMNativeHelper.setNativeCache("defaultLanguageIndex", "" + i);
                    break;
                }
            }

            AGMNativeHelper.setNativeCache("platformIsEmulator", AGMSystem.isEmulator() + "");

            // optional params
            if (AGMBase.isGodModeForGoodGuy) { // 好人卡

                AGMTester.setPrint(true);
                AGMNativeHelper.setNativeCache("log", "true");

            } else { // 普通用户

                // 用户设置的配置
                AGMPropUser userProp = AGMPropUser.create();
                boolean isLogOpen = userProp.isLogPrintOpen();

                if (isLogOpen) { // 日志输出开启
                    AGMTester.setPrint(true);
                    AGMNativeHelper.setNativeCache("log", "true");

                } else {

                    int debugMode = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("EGLS_DEBUG_MODE", 0);
                    if (debugMode == 1) { // 调试模式
                        AGMTester.printDebug("debugMode enable log");

                        AGMTester.setPrint(true);
                        AGMNativeHelper.setNativeCache("log", "true");

                    } else {
                        AGMTester.printDebug("disable log");

                        AGMTester.setPrint(false);
                        AGMNativeHelper.setNativeCache("log", "false");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dynamic to the vertical or horizontal screen
     * <p/>
     * tips: set "EGLS_IS_CLOSE_ROTATION=true" in the meta-data of
     * AndroidManifest.xml to shut down this function.
     *
     * @param rotation rotation value
     */
    private void setOrientation(int rotation) {
        // Rotation stays on unless EGLS_IS_CLOSE_ROTATION is true; a failed meta-data read keeps
        // it on.
        boolean isCloseRotation = false;
        try {
            isCloseRotation = AppUtil.getAppMeta(mActivity).getBoolean("EGLS_IS_CLOSE_ROTATION", false);
        } catch (Exception e) {
        }

        if (!isCloseRotation) {
            // Only flips between the two landscape modes: 70 to 90 to 110 degrees while LANDSCAPE
            // switches to REVERSE_LANDSCAPE, and 250 to 290 switches back. Other requested
            // orientations and unknown readings (-1) are untouched.
            if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (rotation >= 70 && rotation <= 110) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }

            } else if (mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                if (rotation >= 250 && rotation <= 290) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
    }

    /**
     * A denied storage permission exits the game, a granted write permission asks for read, and
     * granted read continues creation; SYSTEM_ALERT_WINDOW results do nothing.
     */
    private OnPermissionCallback mOnPermissionCallback = new OnPermissionCallback() {

        @Override
        public void onContinue(Activity activity, String permissionName) {
            // onContinue asks for the same permission again through this same callback.
            PermissionUtil.request(activity, permissionName, mOnPermissionCallback);
        }

        @Override
        public void onClosed(Activity activity, String permissionName, boolean isRationaleClosed) {
            if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AGMHelper.getInstance().exitGame();

            } else if (permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AGMHelper.getInstance().exitGame();

            } else if (permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                // nothing to do
            }
        }

        @Override
        public void onActive(Activity activity, String permissionName) {
            if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // 写SD权限
                PermissionUtil.request(activity, Manifest.permission.READ_EXTERNAL_STORAGE, mOnPermissionCallback);

            } else if (permissionName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) { // 读SD权限
                // Clears the necessary flag set in onInitOK before continuing creation.
                PermissionUtil.setNecessary(false);
                continueCreate();
            } else if (permissionName.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) { // 悬浮窗权限
                // nothing to do
            }
        }
    };

    /**
     * May be called from the pool thread, so the title is resolved there and the dialog is shown
     * on the UI thread.
     */
    private void showForbiddenDialog(final String message) {
        final String title = EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase.gameActivity, "egls_agm_text_tip"));

        EglsBase.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.showDialog(EglsBase.gameActivity, title, message, null, new OnDialogCallback() {

                    @Override
                    public void dialogCallBack(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // On confirm the native side is marked not loaded; god mode still shows
                        // the game view, and other users exit.
                        AGMNativeHelper.setLoaded(false);
                        if (AGMBase.isGodModeForGoodGuy) {

                            EglsBase.gameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AGMHelper.this.showGameView();
                                }
                            });

                        } else {
                            AGMHelper.this.exitGame();
                        }
                    }
                });
            }
        });
    }

    private class AGMHelperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Level is a percentage, e.g. raw 45 of scale 50 gives 90, or -1 when either extra
                // is missing.
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1); // 当前电量
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1); // 总电量

                int level = -1; // percentage, or -1 for unknown
                if (rawLevel >= 0 && scale > 0) {
                    level = rawLevel * 100 / scale;
                }

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // While charging the cache gets "charging" in place of the level, and each battery
                // broadcast uploads the cache.
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    AGMNativeHelper.setNativeCache("batteryState", "charging");

                } else {
                    AGMNativeHelper.setNativeCache("batteryState", level + "");
                }

                AGMNativeHelper.uploadNativeCache();

            } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Connectivity changes go through onCommand like any other command string.
                AGMHelper.this.onCommand("3969");

            } else if (intent.getAction().equals("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED")) { // 虚拟按键显示
                int virtualBarSize = EglsBase.virtualBarWidth;

                int rootWidth = intent.getIntExtra("windowRootWidth", 0);
                int rootHeight = intent.getIntExtra("windowRootHeight", 0);

                int displayWidth = intent.getIntExtra("windowDisplayWidth", 0);
                int displayHeight = intent.getIntExtra("windowDisplayHeight", 0);

                // The floating input is resized to the root size, using root width minus the
                // virtual bar width and the display height.
                AGMFloateInput.getInstance().reset(rootWidth, rootHeight, rootWidth - virtualBarSize, displayHeight);
            }
        }
    }

    /**
     * Static, so it keeps no reference to the helper; only CODE_REQUEST_END_NOTIFY is handled, by
     * logging responseResult, which defaults to "".
     */
    private static class AGMHelperHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case AGMBase.CODE_REQUEST_END_NOTIFY: // 服务返回客户端数据

                    String responseResult = msg.getData().getString("responseResult", "");
                    AGMTester.printDebug("AGMHelperHandler -> handleMessage():responseResult = " + responseResult);

                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * onCreated fires at the end of continueCreate, and onTypeContentChanged receives the whole
     * typed buffer after each change.
     */
    public interface OnAGMHelperListener {

        public void onCreated();

        public void onTypeContentChanged(String content);
    }
}
