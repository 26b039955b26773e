package com.norlavex.lib;

import android.app.Activity;

/**
 * The host view from API 14 on: keeps the GL context across pause.
 */
public class DemoGLSurfaceViewUpFour extends DemoGLSurfaceView {

    public DemoGLSurfaceViewUpFour(Activity activity) {
        super(activity);
        setPreserveEGLContextOnPause(true);
    }
}
