// Stand-in for the AGP platform SDK's AGPInitProcessListener: the answer to AGPManager.initSDK (code 0 = ready).
package com.norlavex.platform.interfaces;

public interface AGPInitProcessListener {

    void onInitSDK(int code, String msg);
}
