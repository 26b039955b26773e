package com.norlavex.socialization.interfaces;

import android.content.ContentValues;

/**
 * Outcome of submitting a purchase (MyCard, OneStore) to the server.
 */
public interface OnAGSDataSubmitCallback {

    /**
     * @param code   an AGSGlobal.AGSOperationCode ordinal
     * @param values null, {"eglsOrderId": ...} on success, or the order row when the server refused it
     */
    void onDataSubmit(int code, ContentValues values);

}
