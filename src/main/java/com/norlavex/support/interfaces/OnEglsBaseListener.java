package com.norlavex.support.interfaces;

/**
 * Told when EglsBase.init has finished setting up the support library.
 */
public interface OnEglsBaseListener {

    void onInitOK();
}
