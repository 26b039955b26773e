/*
 * Builds AlertDialogs through createBuilder, which sets the title, the message, non-cancelable
 * mode and the positive button. The two-button overload adds a negative button before showing the
 * dialog. Each callback is wrapped by toListener, so a null callback still gives a button that
 * only dismisses the dialog. With setCancelable(false), neither Back nor a touch outside closes
 * the dialog; only a button does.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norlavex.support.interfaces.OnDialogCallback;

/**
 * Plain, not cancelable alert dialogs.
 */
public class DialogUtil {

    /**
     * One button; a null positiveText shows android.R.string.ok.
     */
    public static void showDialog(Activity activity, String title, String message, String positiveText, OnDialogCallback positive) {
        AlertDialog.Builder builder = createBuilder(activity, title, message, positiveText, positive);
        builder.show();
    }

    /**
     * Two buttons; a null text shows android.R.string.ok / android.R.string.cancel.
     */
    public static void showDialog(Activity activity, String title, String message, String positiveText, OnDialogCallback positive,
                                  String negativeText, OnDialogCallback negative) {
        AlertDialog.Builder builder = createBuilder(activity, title, message, positiveText, positive);
        // A null negativeText falls back to the platform's localized cancel label, matching the ok
        // fallback in createBuilder.
        String text = negativeText != null ? negativeText : activity.getString(android.R.string.cancel);
        builder.setNegativeButton(text, toListener(negative));
        builder.show();
    }

    private static AlertDialog.Builder createBuilder(Activity activity, String title, String message, String positiveText, OnDialogCallback positive) {
        // The ok fallback is resolved here so both overloads share it.
        String text = positiveText != null ? positiveText : activity.getString(android.R.string.ok);
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text, toListener(positive));
    }

    /**
     * AlertDialog closes itself after any button click whether or not the callback is null. The
     * callback receives the dialog and a which code such as BUTTON_POSITIVE.
     */
    private static DialogInterface.OnClickListener toListener(final OnDialogCallback callback) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.dialogCallBack(dialog, which);
                }
            }
        };
    }
}
