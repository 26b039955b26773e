package com.norlavex.socialization.interfaces;

/**
 * Share result of a channel.
 */
public interface OnAGSShareCallback {

    /**
     * @param requestCode the channel: 1 WeChat, 2 Weibo, 3 QQ, 4 Facebook, 5 LINE, 6 Naver, 7 Twitter
     * @param resultCode  0 success, 1 cancel, 2 error (Twitter passes its own state)
     * @param msg         error message or ""
     */
    void onShare(int requestCode, int resultCode, String msg);

}
