package com.norlavex.support.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package. A name may carry an "@type/" prefix, as in
 * "@dimen/egls_support_dp_28".
 */
public class ResUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * 0 when there is no such resource.
     */
    private static int getIdentifier(Context context, String name, String type) {
        if (name.startsWith("@") && name.indexOf('/') > 0) {
            name = name.substring(name.indexOf('/') + 1);
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
