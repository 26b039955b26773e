package com.norlavex.manager.components;

import android.app.Activity;
import android.util.Log;

import com.norlavex.support.utils.LogUtil;

/**
 * Debug output of the AGM layer. printDebug writes only while printing is switched on (off by
 * default).
 */
public class AGMTester {

    private static final String TAG = "AGM";
    private static boolean isPrint = false;

    public static void setPrint(boolean print) {
        isPrint = print;
    }

    public static void printDebug(String msg) {
        if (isPrint) {
            Log.d(TAG, msg);
        }
    }

    public static void toast(Activity activity, String msg) {
        LogUtil.toast(activity, msg);
    }
}
