// Stand-in for Naver's Glink cafe SDK: opens Naver Cafe pages and the article writer in the Naver Cafe app (com.nhn.android.navercafe).
//
// Protocol (device side):
// - Every start* call: Intent action "com.naver.glink.android.sdk.action.OPEN", package com.nhn.android.navercafe,
//   extras "clientId" (String), "cafeId" (int), "page" ("home", "notice", "event", "menu", "profile" or "write"),
//   "gameUserId" (String, when synced), "useVideoRecord", "useScreenshot" (boolean) and, for startImageWrite,
//   "imageUri" (String, may be ""); started with startActivity (nothing asks for a result). The client secret
//   stays in the app.
// - The cafe answers a posted article with a broadcast "com.naver.glink.android.sdk.action.POSTED_ARTICLE"
//   (int extras "response", "statusCode", "resultCode"), received from init on and handed to
//   OnPostedArticleListener.onPostedArticle.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Glink {

    public static final String CAFE_PACKAGE = "com.nhn.android.navercafe";
    public static final String ACTION_OPEN = "com.naver.glink.android.sdk.action.OPEN";
    public static final String ACTION_POSTED_ARTICLE = "com.naver.glink.android.sdk.action.POSTED_ARTICLE";

    public interface OnPostedArticleListener {
        void onPostedArticle(int response, int statusCode, int resultCode);
    }

    private static String clientId;
    private static int cafeId;
    private static String gameUserId;
    private static boolean useVideoRecord;
    private static boolean useScreenshot;
    private static OnPostedArticleListener onPostedArticleListener;
    private static BroadcastReceiver postedArticleReceiver;

    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        Glink.clientId = clientId;
        Glink.cafeId = cafeId;
        if (postedArticleReceiver == null) {
            postedArticleReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (onPostedArticleListener != null) {
                        onPostedArticleListener.onPostedArticle(intent.getIntExtra("response", 0),
                                intent.getIntExtra("statusCode", 0), intent.getIntExtra("resultCode", 0));
                    }
                }
            };
            activity.getApplicationContext().registerReceiver(postedArticleReceiver,
                    new IntentFilter(ACTION_POSTED_ARTICLE), Context.RECEIVER_EXPORTED);
        }
    }

    public static void setOnPostedArticleListener(OnPostedArticleListener listener) {
        onPostedArticleListener = listener;
    }

    public static void syncGameUserId(Activity activity, String gameUserId) {
        Glink.gameUserId = gameUserId;
    }

    public static void setUseVideoRecord(Activity activity, boolean use) {
        useVideoRecord = use;
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
        useScreenshot = use;
    }

    public static void startHome(Activity activity) {
        open(activity, "home", null);
    }

    public static void startNotice(Activity activity) {
        open(activity, "notice", null);
    }

    public static void startEvent(Activity activity) {
        open(activity, "event", null);
    }

    public static void startMenu(Activity activity) {
        open(activity, "menu", null);
    }

    public static void startProfile(Activity activity) {
        open(activity, "profile", null);
    }

    public static void startWrite(Activity activity) {
        open(activity, "write", null);
    }

    public static void startImageWrite(Activity activity, String fileUri) {
        open(activity, "write", fileUri);
    }

    private static void open(Activity activity, String page, String imageUri) {
        Intent intent = new Intent(ACTION_OPEN);
        intent.setPackage(CAFE_PACKAGE);
        intent.putExtra("clientId", clientId);
        intent.putExtra("cafeId", cafeId);
        intent.putExtra("page", page);
        if (gameUserId != null) {
            intent.putExtra("gameUserId", gameUserId);
        }
        intent.putExtra("useVideoRecord", useVideoRecord);
        intent.putExtra("useScreenshot", useScreenshot);
        if (imageUri != null) {
            intent.putExtra("imageUri", imageUri);
        }
        activity.startActivity(intent);
    }
}
