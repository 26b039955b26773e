package com.norlavex.support.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * Global state of the support library: the game activity and the values taken from it.
 */
public class EglsBase {

    private static final String ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED = "com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED";

    public static Activity gameActivity = null;
    public static String packageName = null;
    /**
     * The app's folder on external storage, or null when no external storage is mounted.
     */
    public static String externalFileDir = null;
    public static String eglsAppId = "";
    public static String sdkVersion = "1.0.0";
    public static Drawable appIconDrawable = null;
    public static HashMap<String, String> sysPropData = null;
    public static HashMap<String, String> gamePropData = null;
    /**
     * Size taken by the system bars: the real display size minus the size the app gets.
     */
    public static int virtualBarWidth = 0;
    public static int virtualBarHeight = 0;

    // Last sizes sent with ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED.
    private static int lastRootWidth = -1;
    private static int lastRootHeight = -1;
    private static int lastDisplayWidth = -1;
    private static int lastDisplayHeight = -1;

    /**
     * Takes the game activity and reads the app values from it, then watches the window so that
     * every change of the root view or of the visible display frame (keyboard, system bars) is
     * broadcast as ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED to this package.
     *
     * @param initType passed as 1 by AGMHelper; not used here
     */
    public static void init(Activity activity, int initType, OnEglsBaseListener listener) {
        gameActivity = activity;
        packageName = activity.getPackageName();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            externalFileDir = activity.getExternalFilesDir(null).getAbsolutePath();
        } else {
            externalFileDir = null;
        }

        appIconDrawable = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
        eglsAppId = AppUtil.getAppMeta(activity).getString("EGLS_APP_ID", "");

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        Point appSize = new Point();
        display.getRealSize(realSize);
        display.getSize(appSize);
        virtualBarWidth = realSize.x - appSize.x;
        virtualBarHeight = realSize.y - appSize.y;

        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                rootView.getWindowVisibleDisplayFrame(frame);

                int rootWidth = rootView.getWidth();
                int rootHeight = rootView.getHeight();
                int displayWidth = frame.width();
                int displayHeight = frame.height();

                if (rootWidth != lastRootWidth || rootHeight != lastRootHeight
                        || displayWidth != lastDisplayWidth || displayHeight != lastDisplayHeight) {
                    lastRootWidth = rootWidth;
                    lastRootHeight = rootHeight;
                    lastDisplayWidth = displayWidth;
                    lastDisplayHeight = displayHeight;

                    Intent intent = new Intent(ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED);
                    intent.setPackage(packageName);
                    intent.putExtra("windowRootWidth", rootWidth);
                    intent.putExtra("windowRootHeight", rootHeight);
                    intent.putExtra("windowDisplayWidth", displayWidth);
                    intent.putExtra("windowDisplayHeight", displayHeight);
                    gameActivity.sendBroadcast(intent);
                }
            }
        });

        if (listener != null) {
            listener.onInitOK();
        }
    }

    /**
     * Loads the assets "sys.prop" into sysPropData and "game.prop" into gamePropData. A missing
     * asset leaves its map empty.
     */
    public static void loadPropFiles() {
        sysPropData = new HashMap<String, String>();
        gamePropData = new HashMap<String, String>();

        loadAssetProp("sys.prop", sysPropData);
        loadAssetProp("game.prop", gamePropData);
    }

    private static void loadAssetProp(String assetName, HashMap<String, String> prop) {
        try {
            FileUtil.loadPropData(FileUtil.readStream(gameActivity.getAssets().open(assetName)), prop);
        } catch (IOException e) {
            // no such asset: the map stays empty
        }
    }
}
