// Stand-in for the Twitter SDK's TwitterSDK: posts go to the Twitter app (com.twitter.android) as ACTION_SEND Intents.
//
// Protocol (device side):
// - Installed check: PackageManager.getPackageInfo("com.twitter.android"). Not installed: the listener gets
//   onPost(2, "Twitter is not installed") and nothing is started.
// - post(title, text, imagePath, link): Intent ACTION_SEND, package com.twitter.android, type "image/*" with an
//   image path or "text/plain" without, String extras "appKey", "title", "text", "imagePath", "link" (the last
//   two only when given), started with startActivity (nothing asks for a result).
// - The app answers with a broadcast "com.twitter.action.POST_RESULT" (int "state": 0 success, 1 cancel, 2 error;
//   String "error"), received from sdkInitialize on and handed to the OnTwitterPostListener given there.
package com.twitter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

public class TwitterSDK {

    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String ACTION_POST_RESULT = "com.twitter.action.POST_RESULT";

    private static Activity activity;
    private static String appKey;
    private static OnTwitterPostListener onTwitterPostListener;
    private static BroadcastReceiver postResultReceiver;

    public static void sdkInitialize(Activity activity, String appKey, String appSecret, String callbackUrl,
                                     OnTwitterPostListener listener) {
        TwitterSDK.activity = activity;
        TwitterSDK.appKey = appKey;
        onTwitterPostListener = listener;
        if (postResultReceiver == null) {
            postResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (onTwitterPostListener != null) {
                        onTwitterPostListener.onPost(intent.getIntExtra("state", 2), intent.getStringExtra("error"));
                    }
                }
            };
            activity.getApplicationContext().registerReceiver(postResultReceiver,
                    new IntentFilter(ACTION_POST_RESULT), Context.RECEIVER_EXPORTED);
        }
    }

    public static void post(String title, String text, String imagePath, String link) {
        try {
            activity.getPackageManager().getPackageInfo(TWITTER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (onTwitterPostListener != null) {
                onTwitterPostListener.onPost(2, "Twitter is not installed");
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(TWITTER_PACKAGE);
        intent.setType(imagePath != null ? "image/*" : "text/plain");
        intent.putExtra("appKey", appKey);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        if (imagePath != null) {
            intent.putExtra("imagePath", imagePath);
        }
        if (link != null) {
            intent.putExtra("link", link);
        }
        activity.startActivity(intent);
    }
}
