package com.norlavex.socialization.components;

import android.util.Log;

/**
 * Debug output of the socialization layer.
 */
public class AGSTester {

    private static final String TAG = "AGSTester";

    public static void printDebug(String msg) {
        Log.d(TAG, msg);
    }
}
