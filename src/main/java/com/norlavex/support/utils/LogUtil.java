package com.norlavex.support.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * User-visible messages.
 */
public class LogUtil {

    /**
     * Shows a short Toast; safe to call from any thread.
     */
    public static void toast(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
