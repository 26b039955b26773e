// Stand-in for the Weibo SDK's IWeiboHandler: the handler the Weibo app's answers are given to.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
