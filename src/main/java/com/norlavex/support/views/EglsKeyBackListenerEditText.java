/*
 * Calls the listener on each Back key release seen in onKeyPreIme, which runs before the input
 * method handles the key. The event is then passed on to EditText unconsumed, so the usual Back
 * handling still follows.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that reports the Back key released while it has the keyboard (before the IME takes
 * it).
 */
public class EglsKeyBackListenerEditText extends EditText {

    private OnKeyBackListener mOnKeyBackListener = null;

    public EglsKeyBackListenerEditText(Context context) {
        super(context);
    }

    public EglsKeyBackListenerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBackListener(OnKeyBackListener onKeyBackListener) {
        mOnKeyBackListener = onKeyBackListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is reported, so one press and its release produce a single call; the
        // listener is optional.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnKeyBackListener != null) {
            mOnKeyBackListener.onKeyBack(event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyBackListener {

        void onKeyBack(KeyEvent event);
    }
}
