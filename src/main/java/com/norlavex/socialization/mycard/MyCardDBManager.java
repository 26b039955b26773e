package com.norlavex.socialization.mycard;

import android.content.Context;

import com.norlavex.socialization.components.AGSOrderStore;

/**
 * Local store of MyCard orders that the server has not confirmed yet (table "Mycard", one row per
 * authCode).
 */
public class MyCardDBManager extends AGSOrderStore {

    public MyCardDBManager(Context context) {
        super(context, "egls_ags_mycard.db", "CREATE TABLE IF NOT EXISTS Mycard (authCode TEXT PRIMARY KEY, amount TEXT, "
                + "myCardTradeNo TEXT, facTradeSeq TEXT, currency TEXT, myCardType TEXT, promoCode TEXT, "
                + "payResult TEXT, paymentType TEXT, returnCode TEXT, returnMsg TEXT)");
    }
}
