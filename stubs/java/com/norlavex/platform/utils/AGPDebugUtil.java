// Stand-in for the AGP platform SDK's AGPDebugUtil: writes one info line to the Android log under the tag "AGP".
package com.norlavex.platform.utils;

import android.util.Log;

public class AGPDebugUtil {

    public static final String TAG = "AGP";

    public static void printInfo(String msg) {
        Log.i(TAG, msg);
    }
}
