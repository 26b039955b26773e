// Stand-in for the QQ SDK's IUiListener: the callback every QQ request answers through.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
