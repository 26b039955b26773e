package com.norlavex.socialization.components;

import com.norlavex.support.base.Constants;

public class AGSTools {

    /**
     * serverType is compared with ServerType ordinals, so reordering that enum changes the
     * mapping. Unmatched values, including negatives, fall back to the cn host.
     */
    public static String getDefaultPassportHost(int serverType) {
        String url = "cnpassport.vendor.example";

        if (serverType == Constants.ServerType.cn.ordinal()) {
            url = "cnpassport.vendor.example";
        } else if (serverType == Constants.ServerType.tw.ordinal()) {
            url = "twpassport.vendor.example";
        } else if (serverType == Constants.ServerType.kr.ordinal()) {
            url = "krpassport.vendor.example";
        } else if (serverType == Constants.ServerType.jp.ordinal()) {
            url = "jppassport.vendor.example";
        } else if (serverType == Constants.ServerType.us.ordinal()) {
            url = "uspassport.vendor.example";
        } else if (serverType == Constants.ServerType.ru.ordinal()) {
            url = "rupassport.vendor.example";
        }

        return url;
    }
}
