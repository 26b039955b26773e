// Stand-in for the AGP platform SDK's AppsFlyer helper: logs each tracked event (name and values) through AGPDebugUtil.
package com.norlavex.platform.appsflyer;

import android.app.Activity;

import com.norlavex.platform.utils.AGPDebugUtil;

import java.util.Map;

public class AppsFlyerHelper {

    public void trackEvent(Activity activity, String eventName, Map<String, Object> eventValues) {
        AGPDebugUtil.printInfo("trackEvent " + eventName + " " + eventValues);
    }
}
