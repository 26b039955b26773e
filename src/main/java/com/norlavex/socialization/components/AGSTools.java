/*
 * Maps a numeric server type to the default passport host for that region.
 */
package com.norlavex.socialization.components;

import com.norlavex.support.base.Constants;

public class AGSTools {

    /**
     * serverType is compared with the ordinals of Constants.ServerType cn, tw, kr, jp, us and ru.
     * Any other number, such as 99 or -1, gets the cn host.
     */
    public static String getDefaultPassportHost(int serverType) {
        String host = "cnpassport.vendor.example";

        if (serverType == Constants.ServerType.cn.ordinal()) {
            host = "cnpassport.vendor.example";
        } else if (serverType == Constants.ServerType.tw.ordinal()) {
            host = "twpassport.vendor.example";
        } else if (serverType == Constants.ServerType.kr.ordinal()) {
            host = "krpassport.vendor.example";
        } else if (serverType == Constants.ServerType.jp.ordinal()) {
            host = "jppassport.vendor.example";
        } else if (serverType == Constants.ServerType.us.ordinal()) {
            host = "uspassport.vendor.example";
        } else if (serverType == Constants.ServerType.ru.ordinal()) {
            host = "rupassport.vendor.example";
        }

        return host;
    }
}
