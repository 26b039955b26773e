/*
 * Plain holder filled through three setters with the id, nickname and picture URL of one
 * game-request recipient.
 */
package com.norlavex.socialization.facebook;

/**
 * A recipient of a game request.
 */
public class FacebookInvitedFriend {

    private String uid;
    private String nickName;
    private String picUrl;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
