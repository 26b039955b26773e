package com.norlavex.socialization.onestore;

import android.content.Context;

import com.norlavex.socialization.components.AGSOrderStore;

/**
 * Local store of consumed OneStore purchases that the server has not confirmed yet (table
 * "OneStore", one row per txid).
 */
public class OneStoreDBManager extends AGSOrderStore {

    public OneStoreDBManager(Context context) {
        super(context, "egls_ags_onestore.db", "CREATE TABLE IF NOT EXISTS OneStore (txid TEXT PRIMARY KEY, receipt TEXT, "
                + "time TEXT, orderId TEXT, appId TEXT, sandbox TEXT)");
    }
}
