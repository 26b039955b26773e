package com.norlavex.support.utils;

import android.util.Patterns;

/**
 * String checks.
 */
public class FormatUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null or a string of whitespace only.
     */
    public static boolean isStringBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isUrl(String str) {
        return Patterns.WEB_URL.matcher(str).matches();
    }
}
