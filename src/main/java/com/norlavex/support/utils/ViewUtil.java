package com.norlavex.support.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * View helpers.
 */
public class ViewUtil {

    /**
     * The activity's root FrameLayout (android.R.id.content), or null when it is not a
     * FrameLayout.
     */
    public static FrameLayout getRoot(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        if (root instanceof FrameLayout) {
            return (FrameLayout) root;
        }
        return null;
    }
}
