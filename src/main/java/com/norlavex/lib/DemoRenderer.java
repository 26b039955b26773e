package com.norlavex.lib;

import android.opengl.GLSurfaceView;

import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.natives.AGMNativeHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the engine from the GL thread: init once the surface has a size (nativeInit runs only
 * once), resize on every size change, one update and render per frame, then the engine's pending
 * command and input state.
 */
public class DemoRenderer implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        AGMNativeHelper.nativeInit(w, h, null);
        AGMNativeHelper.nativeResize(w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        AGMNativeHelper.nativeUpdate();
        AGMNativeHelper.nativeRender();

        // 引擎发出的命令交给AGMHelper处理
        String message = AGMNativeHelper.nativeGetMessage();
        if (message != null && message.length() > 0) {
            AGMHelper.getInstance().onCommand(message);
        }
        AGMHelper.getInstance().receiveInputState();
    }

    public static native boolean nativeInit(int w, int h);

    public static native void nativeResize(int w, int h);

    public static native void nativeRender();

    public static native void nativeUpdate();

    public static native void nativeDone();

    public static native int nativeGetInputState();

    public static native void nativeRunScript(String name, String arg);

    public static native void nativeRunScriptByteArray(String name, byte[] data);

    public static native String nativeGetInputString();

    public static native String nativeGetWord(int index);

    public static native String nativeGetWords(String input);

    public static native String nativeGetMessage();

    public static native void nativeSendRecordData(byte[] data);

    public static native void nativeSendResult(String result);
}
