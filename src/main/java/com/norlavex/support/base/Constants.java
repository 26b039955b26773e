package com.norlavex.support.base;

public class Constants {

    /**
     * Compared by ordinal with the meta-data EGLS_SERVER_TYPE.
     */
    public enum ServerType {
        cn, tw, kr, jp, us, ru
    }

    /**
     * Compared by ordinal with the meta-data EGLS_PAY_CHANNEL (default 0).
     */
    public enum PayChannel {
        OneStore, MyCard
    }
}
