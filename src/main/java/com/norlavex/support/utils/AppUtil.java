/*
 * Reads application facts through the PackageManager and Resources of the given Activity or
 * Context. It also keeps one first-launch flag in the "egls_support" SharedPreferences file.
 * Lookup failures are printed and become an empty Bundle or an empty version string instead of
 * thrown exceptions.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Application facts: manifest meta-data, screen size, first launch, version.
 */
public class AppUtil {

    /**
     * FileUtil uses the same file name, so this flag sits beside the values written by
     * FileUtil.setSPString.
     */
    private static final String SP_NAME = "egls_support";
    private static final String SP_KEY_FIRST_RUN = "isFirstRun";

    /**
     * The application's manifest meta-data; an empty Bundle when there is none.
     */
    public static Bundle getAppMeta(Activity activity) {
        Bundle meta = null;
        try {
            // GET_META_DATA is needed for metaData to be filled in; without this flag the field is
            // null.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // metaData is also null when the manifest declares no meta-data, which is why there is an
        // empty-Bundle fallback.
        return meta != null ? meta : new Bundle();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True only the first time it is ever called for this app.
     */
    public static boolean isFirstRun(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // A missing key defaults to true, so the first call reads true and then writes false;
        // every later call reads false. commit writes synchronously, so the flag is stored before
        // the method returns.
        boolean isFirst = sp.getBoolean(SP_KEY_FIRST_RUN, true);
        if (isFirst) {
            sp.edit().putBoolean(SP_KEY_FIRST_RUN, false).commit();
        }
        return isFirst;
    }

    public static String getVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
