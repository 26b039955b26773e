// Stand-in for the AGP platform SDK's AGPLoginProcessListener: the answers to a sign-in (state 0 = signed in).
package com.norlavex.platform.interfaces;

public interface AGPLoginProcessListener {

    void onTokenFailure();

    void onLoginProcess(int state, String token, String accountId, String extra);

    void onLoginCancel();
}
