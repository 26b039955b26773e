// Stand-in for the Weibo SDK's TextObject: the text part of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
