// Stand-in for the Weibo SDK's BaseResponse: the Weibo app's answer (0 success, 1 cancel, 2 error).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
    public String transaction;
}
