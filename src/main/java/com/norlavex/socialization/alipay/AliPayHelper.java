/*
 * Finds out whether the Alipay app is installed by asking the package manager for its package, and
 * keeps the answer in a flag that each checkState call refreshes.
 */
package com.norlavex.socialization.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.norlavex.socialization.components.AGSTester;

/**
 * AliPay. Ready when the Alipay app is installed.
 */
public class AliPayHelper {

    private boolean checkState = false;

    public void checkState(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            checkState = true;
        } catch (PackageManager.NameNotFoundException e) {
            checkState = false;
        }
        // The log shows 0 when the package was found and 1 when it was not; nothing is returned to
        // the caller.
        AGSTester.printDebug("AliPayHelper -> checkState():resultCode = " + (checkState ? 0 : 1));
    }
}
