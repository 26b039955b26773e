/*
 * Hosts the engine in a GLES 2.0 surface drawn by DemoRenderer on the GL thread. It turns touch
 * events from the UI thread into per-pointer calls on AGMNativeHelper: the acting pointer on press
 * or release, and every pointer on move. Coordinates are cut to whole pixels. finishRender hands
 * nativeDone to the GL thread.
 */
package com.norlavex.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.norlavex.manager.components.AGMBase;
import com.norlavex.manager.natives.AGMNativeHelper;

/**
 * The engine's host view: renders through DemoRenderer and hands touches to the engine as
 * pointer events (pointer id, x, y).
 */
public class DemoGLSurfaceView extends GLSurfaceView {

    public DemoGLSurfaceView(Activity activity) {
        super(activity);
        // Must come before setRenderer; GLSurfaceView throws if it is called after a renderer is
        // set.
        setEGLContextClientVersion(2);
        setRenderer(new DemoRenderer());
    }

    public void setFullScreen() {
        setSystemUiVisibility(AGMBase.VISIBILITY_FULLSCREEN);
    }

    public void finishRender() {
        // Queued so nativeDone runs on the GL thread, where the render calls run, and not on the
        // caller's thread.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                AGMNativeHelper.nativeDone();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Presses of the first finger and of later fingers both go here. They are keyed by
                // pointer id, which stays fixed for a finger while it is down, unlike its index.
                AGMNativeHelper.nativePointerPressed(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                // A move carries all pointers and has no meaningful action index, so each pointer
                // is sent. Only its latest position is sent, not the batched history.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    AGMNativeHelper.nativePointerDragged(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                AGMNativeHelper.nativePointerReleased(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
                break;
            default:
                break;
        }
        // Returning true for every action keeps Android sending the rest of each gesture to this
        // view.
        return true;
    }

    public static native void nativePause();

    public static native void nativeResume();

    public static native void nativeKeyDown(int keyCode);

    public static native void nativeKeyRock(int x, int y);

    public static native void nativeKeyRockSecond(int x, int y);

    public static native void nativeKeyUp(int keyCode);

    public static native void nativePointerReleased(int id, int x, int y);

    public static native void nativePointerDragged(int id, int x, int y);

    public static native void nativePointerPressed(int id, int x, int y);

    public static native void nativeSetString(String key, String value);

    public static native void nativeSetVirtualPointerEnable(int enable);

    public static native void nativeVirtualPointerMove(int x, int y);

    public static native void nativeVirtualPointerPressed(int x, int y);

    public static native void nativeVirtualPointerReleased(int x, int y);

    public static native void nativeVirtualPointerDragged(int x, int y);
}
