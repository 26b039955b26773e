package com.norlavex.support.utils;

import android.view.KeyEvent;

/**
 * Key event helpers.
 */
public class InputUtil {

    /**
     * The character the key types, or null when it types none.
     */
    public static String getKeyCodeString(KeyEvent event, boolean shiftPressed) {
        int unicodeChar = event.getUnicodeChar(shiftPressed ? KeyEvent.META_SHIFT_ON : 0);
        if (unicodeChar == 0) {
            return null;
        }
        return String.valueOf((char) unicodeChar);
    }
}
