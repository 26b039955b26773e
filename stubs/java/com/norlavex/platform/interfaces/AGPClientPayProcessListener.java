// Stand-in for the AGP platform SDK's AGPClientPayProcessListener: the answers to a payment.
package com.norlavex.platform.interfaces;

public interface AGPClientPayProcessListener {

    void onClientPayFinish(String cpOrderNumber);

    void onClientPayError();

    void onClientPayCancel();
}
