package com.norlavex.socialization.interfaces;

import java.util.List;

/**
 * Answer of a Facebook friend lookup.
 */
public interface OnAGSResponseCallback {

    /**
     * @param code always 0
     * @param list the FacebookUserFriend or FacebookInvitedFriend entries, may be null
     */
    void onResponse(int code, List<?> list);

}
