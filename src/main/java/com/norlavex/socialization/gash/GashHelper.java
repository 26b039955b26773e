package com.norlavex.socialization.gash;

import android.app.Activity;
import android.text.TextUtils;

import com.norlavex.socialization.components.AGSTester;
import com.norlavex.support.utils.AppUtil;

/**
 * Gash payment. Ready when the meta-data gash_cid (the merchant's content id) is set.
 */
public class GashHelper {

    private boolean checkState = false;

    public void checkState(Activity activity) {
        checkState = !TextUtils.isEmpty(AppUtil.getAppMeta(activity).getString("gash_cid", null));
        AGSTester.printDebug("GashHelper -> checkState():resultCode = " + (checkState ? 0 : 1));
    }
}
