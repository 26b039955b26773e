// Stand-in for the AGP platform SDK's AGPManager: init, sign-in dialog, unpaid billing, AGSManager forwarding, the rest logged.
//
// - initSDK runs AGSManager.initSDK(activity), initialises Facebook through the FacebookHelper and answers
//   onInitSDK(0, "OK").
// - eglsLogin(false, l) shows an AlertDialog ("Sign in" / "Cancel") on the initSDK activity: Sign in keeps a fresh
//   random token and answers onLoginProcess(0, token, accountId, ""), accountId from the Java system property
//   "agp.account.id" (default "10001"); Cancel answers onLoginCancel(). eglsLogin(true, l) answers with the kept
//   token, or onTokenFailure() when none is kept. eglsSwitchAccount drops the token and shows the dialog again.
// - eglsPay always answers onClientPayError() (a billing stand-in never answers paid).
// - Everything else logs one line through AGPDebugUtil (android.util.Log, tag "AGP").
package com.norlavex.platform.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.platform.appsflyer.AppsFlyerHelper;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;

import java.util.Arrays;
import java.util.UUID;

public class AGPManager {

    private static final AppsFlyerHelper appsFlyerHelper = new AppsFlyerHelper();

    private static Activity activity;
    private static String token;
    private static AGPLoginProcessListener loginListener;

    public static void initSDK(Activity activity, String versionName, AGPInitProcessListener listener) {
        AGPManager.activity = activity;
        AGPDebugUtil.printInfo("initSDK versionName=" + versionName);
        AGSManager.initSDK(activity);
        // the platform brings up Facebook, which the game's deferred app links need
        AGSManager.getFacebookHelper().initFacebook(activity);
        listener.onInitSDK(0, "OK");
    }

    public static void setOpenChannelShare(boolean open, OnAGSShareCallback callback) {
        if (open) {
            AGSManager.setOnAGSShareCallback(callback);
        }
    }

    public static AppsFlyerHelper getAppsFlyerHelper() {
        return appsFlyerHelper;
    }

    public static void eglsLogin(boolean autoLogin, AGPLoginProcessListener listener) {
        loginListener = listener;
        if (!autoLogin) {
            showLoginDialog(listener);
        } else if (token == null) {
            listener.onTokenFailure();
        } else {
            listener.onLoginProcess(0, token, accountId(), "");
        }
    }

    public static void eglsSwitchAccount() {
        token = null;
        if (loginListener != null) {
            showLoginDialog(loginListener);
        }
    }

    public static void openUserCenter() {
        AGPDebugUtil.printInfo("openUserCenter");
    }

    public static void showFloateMenu() {
        AGPDebugUtil.printInfo("showFloateMenu");
    }

    public static void hideFloateMenu() {
        AGPDebugUtil.printInfo("hideFloateMenu");
    }

    public static void setRoleInfo(Bundle roleInfo) {
        StringBuilder sb = new StringBuilder("setRoleInfo");
        for (String key : roleInfo.keySet()) {
            sb.append(' ').append(key).append('=').append(roleInfo.get(key));
        }
        AGPDebugUtil.printInfo(sb.toString());
    }

    public static void setProductMode(boolean productMode) {
        AGPDebugUtil.printInfo("setProductMode " + productMode);
    }

    public static void eglsPay(String orderSum, String productId, String productDesc, String cpOrderId, String extra,
                               AGPClientPayProcessListener listener) {
        AGPDebugUtil.printInfo("eglsPay orderSum=" + orderSum + " productId=" + productId + " productDesc=" + productDesc
                + " cpOrderId=" + cpOrderId + " extra=" + extra + " -> unpaid");
        listener.onClientPayError();
    }

    public static void onEnterGame() {
        AGPDebugUtil.printInfo("onEnterGame");
    }

    public static void onResume() {
        AGSManager.onResume();
    }

    public static void onPause() {
        AGPDebugUtil.printInfo("onPause");
    }

    public static void onDestroy() {
        AGSManager.onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGSManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AGPDebugUtil.printInfo("onRequestPermissionsResult requestCode=" + requestCode + " permissions="
                + Arrays.toString(permissions) + " grantResults=" + Arrays.toString(grantResults));
    }

    private static String accountId() {
        return System.getProperty("agp.account.id", "10001");
    }

    private static void showLoginDialog(final AGPLoginProcessListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("Sign in")
                        .setCancelable(false)
                        .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                token = UUID.randomUUID().toString().replace("-", "");
                                listener.onLoginProcess(0, token, accountId(), "");
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onLoginCancel();
                            }
                        })
                        .show();
            }
        });
    }
}
