/*
 * Routes Java calls into the native game library (DemoRenderer, DemoGLSurfaceView,
 * AInputConnection) behind the static flag isLoaded. While the flag is false, each void wrapper
 * does nothing and each getter returns a fallback: -1 for the input state and "" for strings. The
 * caller must call setLoaded(true) first. nativeInit then runs the native initialisation once and
 * reports the outcome through OnNativeInitListener. Key/value strings can be collected in a static
 * cache at any time with setNativeCache and pushed later with uploadNativeCache. That push goes
 * through nativeSetString, so it only reaches native code once the flag is set. All state is
 * static and shared by every caller.
 */
package com.norlavex.manager.natives;

import com.norlavex.lib.AInputConnection;
import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.lib.DemoRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Native调用辅助类
 *
 */
public class AGMNativeHelper {

    /**
     * Entries are never removed by this class, and a repeated key overwrites the earlier value.
     * HashMap iteration order is not insertion order, so uploadNativeCache sends the entries in no
     * fixed order.
     */
    private static HashMap<String, String> nativeCache = new HashMap<String, String>();
    /**
     * Gate for every wrapper below; it changes only through setLoaded.
     */
    private static boolean isLoaded = false;
    /**
     * Set by nativeInit on success, or directly through setInitialized; while true, nativeInit
     * returns at once.
     */
    private static boolean isInitialized = false;

    /**
     * Receives the outcome of nativeInit; it is not called when nativeInit returns early.
     */
    public interface OnNativeInitListener {

        void onSuccess();

        void onFail();

    }

    /**
     * Returns early without notifying the listener if the library is not loaded or init already
     * succeeded. A failed init leaves isInitialized false, so a later call retries. For example, a
     * second call after a success does nothing, and a second call after a failure runs
     * DemoRenderer.nativeInit again. A null listener is allowed.
     */
    public static void nativeInit(final int w, final int h, OnNativeInitListener listener) {
        if (!isLoaded || isInitialized) {
            return;
        }
        //初始化native
        if (DemoRenderer.nativeInit(w, h)) {
            isInitialized = true;
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            //初始化native失败
            isInitialized = false;
            if (listener != null) {
                listener.onFail();
            }
        }
    }

    /**
     * 设置native缓存
     *
     * @param key   key
     * @param value value
     */
    public static void setNativeCache(String key, String value) {
        // Nulls become "", so nativeSetString never receives null from the cache. As a
        // consequence, setNativeCache(null, "a") followed by setNativeCache("", "b") leaves a
        // single entry "" -> "b".
        if (key == null) {
            key = "";
        }
        if (value == null) {
            value = "";
        }
        nativeCache.put(key, value);
    }

    /**
     * 上传native缓存
     */
    public static void uploadNativeCache() {
        // Sends every cached entry on each call without clearing the cache, so two calls send
        // everything twice. Called before setLoaded(true), nothing is sent, but the entries stay
        // for a later upload.
        for (Map.Entry<String, String> entry : nativeCache.entrySet()) {
            nativeSetString(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 执行Native方法nativeSetInputString
     *
     * @param text
     */
    public static void nativeSetInputString(String text) {
        if (isLoaded) {
            AInputConnection.nativeSetInputString(text);
        }
    }

    /**
     * 执行Native方法nativePause
     */
    public static void nativePause() {
        if (isLoaded) {
            DemoGLSurfaceView.nativePause();
        }
    }

    /**
     * 执行Native方法nativeResume
     */
    public static void nativeResume() {
        if (isLoaded) {
            DemoGLSurfaceView.nativeResume();
        }
    }

    /**
     * 执行Native方法nativeKeyDown
     *
     * @param keyCode
     */
    public static void nativeKeyDown(int keyCode) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyDown(keyCode);
        }
    }

    /**
     * 执行Native方法nativeKeyRock
     *
     * @param x
     * @param y
     */
    public static void nativeKeyRock(int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyRock(x, y);
        }
    }

    /**
     * 执行Native方法nativeKeyRockSecond
     *
     * @param x
     * @param y
     */
    public static void nativeKeyRockSecond(int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyRockSecond(x, y);
        }
    }

    /**
     * 执行Native方法nativeKeyUp
     *
     * @param keyCode
     */
    public static void nativeKeyUp(int keyCode) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyUp(keyCode);
        }
    }

    /**
     * 执行Native方法nativePointerReleased
     *
     * @param id
     * @param x
     * @param y
     */
    public static void nativePointerReleased(int id, int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativePointerReleased(id, x, y);
        }
    }

    /**
     * 执行Native方法nativePointerDragged
     *
     * @param id
     * @param x
     * @param y
     */
    public static void nativePointerDragged(int id, int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativePointerDragged(id, x, y);
        }
    }

    /**
     * 执行Native方法nativePointerPressed
     *
     * @param id
     * @param x
     * @param y
     */
    public static void nativePointerPressed(int id, int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativePointerPressed(id, x, y);
        }
    }

    /**
     * 执行Native方法nativeSetString
     *
     * @param key
     * @param value
     */
    public static void nativeSetString(String key, String value) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeSetString(key, value);
        }
    }

    /**
     * 执行Native方法nativeSetVirtualPointerEnable
     *
     * @param enable
     */
    public static void nativeSetVirtualPointerEnable(int enable) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeSetVirtualPointerEnable(enable);
        }
    }

    /**
     * 执行Native方法nativeVirtualPointerMove
     *
     * @param x
     * @param y
     */
    public static void nativeVirtualPointerMove(int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeVirtualPointerMove(x, y);
        }
    }

    /**
     * 执行Native方法nativeVirtualPointerPressed
     *
     * @param x
     * @param y
     */
    public static void nativeVirtualPointerPressed(int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeVirtualPointerPressed(x, y);
        }
    }

    /**
     * 执行Native方法nativeVirtualPointerReleased
     *
     * @param x
     * @param y
     */
    public static void nativeVirtualPointerReleased(int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeVirtualPointerReleased(x, y);
        }
    }

    /**
     * 执行Native方法nativeVirtualPointerDragged
     *
     * @param x
     * @param y
     */
    public static void nativeVirtualPointerDragged(int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeVirtualPointerDragged(x, y);
        }
    }

    /**
     * 重新加载，当前不执行任何操作
     *
     * @param value1
     * @param value2
     */
    public static void nativeReload(int value1, int value2) {
        if (isLoaded) {
        }
    }

    /**
     * 执行Native方法nativeResize
     *
     * @param w
     * @param h
     */
    public static void nativeResize(int w, int h) {
        if (isLoaded) {
            DemoRenderer.nativeResize(w, h);
        }
    }

    /**
     * 执行Native方法nativeRender
     */
    public static void nativeRender() {
        if (isLoaded) {
            DemoRenderer.nativeRender();
        }
    }

    /**
     * 执行Native方法nativeUpdate
     */
    public static void nativeUpdate() {
        if (isLoaded) {
            DemoRenderer.nativeUpdate();
        }
    }

    /**
     * 执行Native方法nativeDone
     */
    public static void nativeDone() {
        if (isLoaded) {
            DemoRenderer.nativeDone();
        }
    }

    /**
     * 执行Native方法nativeGetInputState
     *
     * @return
     */
    public static int nativeGetInputState() {
        // Callers see -1 whenever the library is not loaded.
        return (isLoaded) ? DemoRenderer.nativeGetInputState() : -1;
    }

    /**
     * 执行Native方法nativeRunScript
     *
     * @param name
     * @param arg
     */
    public static void nativeRunScript(String name, String arg) {
        if (isLoaded) {
            DemoRenderer.nativeRunScript(name, arg);
        }
    }

    /**
     * 执行Native方法nativeRunScript
     *
     * @param name
     * @param data
     */
    public static void nativeRunScript(String name, byte[] data) {
        // This overload forwards to nativeRunScriptByteArray. A literal call nativeRunScript(name,
        // null) does not compile without a cast, because both overloads match.
        if (isLoaded) {
            DemoRenderer.nativeRunScriptByteArray(name, data);
        }
    }

    /**
     * 执行Native方法nativeGetInputString
     *
     * @return
     */
    public static String nativeGetInputString() {
        // When not loaded this returns "", which callers cannot tell apart from an empty native
        // result; the same holds for nativeGetWord, nativeGetWords and nativeGetMessage.
        return (isLoaded) ? DemoRenderer.nativeGetInputString() : "";
    }

    /**
     * 执行Native方法nativeGetWord
     *
     * @param index
     * @return
     */
    public static String nativeGetWord(int index) {
        return (isLoaded) ? DemoRenderer.nativeGetWord(index) : "";
    }

    /**
     * 执行Native方法nativeGetWords
     *
     * @param input
     * @return
     */
    public static String nativeGetWords(String input) {
        return (isLoaded) ? DemoRenderer.nativeGetWords(input) : "";
    }

    public static void nativeSendRecordData(byte[] data) {
        // Record data is dropped silently when the library is not loaded.
        if (isLoaded) {
            DemoRenderer.nativeSendRecordData(data);
        }
    }

    /**
     * 执行Native方法nativeGetMessage
     *
     * @return
     */
    public static String nativeGetMessage() {
        return (isLoaded) ? DemoRenderer.nativeGetMessage() : "";
    }

    /**
     * 执行Native方法nativeSendResult
     *
     * @param result
     */
    public static void nativeSendResult(String result) {
        if (isLoaded) {
            DemoRenderer.nativeSendResult(result);
        }
    }

    public static boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Setting false later disables all wrappers again but leaves isInitialized unchanged, so
     * nativeInit stays blocked if it had already succeeded.
     */
    public static void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Passing false lets nativeInit run the native initialisation again.
     */
    public static void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }
}
