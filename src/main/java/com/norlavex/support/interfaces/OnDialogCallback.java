package com.norlavex.support.interfaces;

import android.content.DialogInterface;

/**
 * Click handler of a DialogUtil button.
 */
public interface OnDialogCallback {

    void dialogCallBack(DialogInterface dialog, int which);
}
