// Stand-in for the Weibo SDK's WeiboMultiMessage: a Weibo message made of a text and an image part.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
