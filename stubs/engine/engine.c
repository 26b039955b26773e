/*
 * Stand-in for the native game engine (a renderer/engine host that cannot be had here).
 * It implements every `native` method that com.norlavex.lib declares and does no rendering:
 * nativeInit answers true, getters answer empty or 0, and every call it receives is appended as
 * one line "name arg1 arg2 ..." to engine.log in the folder it is given under the key "path"
 * through nativeSetString (lines that arrive before that are kept and written then).
 * What a game script would leave for the host can be set with nativeSetString under the keys
 * "inputState", "inputString" and "message": nativeGetInputState, nativeGetInputString and
 * nativeGetMessage answer it (the message once; an empty nativeGetMessage, polled every frame,
 * is not logged).
 * The build compiles it with gcc for the machine it runs on and ships it as the asset libgame.so.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/*
 * The log path, the lines waiting for it and what a script left are kept in the process
 * environment, not in statics, so every copy of this library that a process loads (one per game
 * folder) shares them. Loading a copy starts a new session: its lines wait for its own path.
 */
static const char *setting(const char *name)
{
    const char *value = getenv(name);
    return value ? value : "";
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    unsetenv("ENGINE_LOG");
    unsetenv("ENGINE_INPUT_STATE");
    unsetenv("ENGINE_INPUT_STRING");
    unsetenv("ENGINE_MESSAGE");
    return JNI_VERSION_1_6;
}

static void append(const char *line)
{
    if (setting("ENGINE_LOG")[0]) {
        FILE *f = fopen(setting("ENGINE_LOG"), "a");
        if (f) {
            fputs(line, f);
            fclose(f);
        }
        return;
    }
    const char *pending = setting("ENGINE_PENDING");
    char *joined = malloc(strlen(pending) + strlen(line) + 1);
    if (!joined)
        return;
    strcpy(joined, pending);
    strcat(joined, line);
    setenv("ENGINE_PENDING", joined, 1);
    free(joined);
}

static void logf_line(const char *fmt, ...)
{
    char buf[8192];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof(buf) - 1, fmt, ap);
    va_end(ap);
    strcat(buf, "\n");
    append(buf);
}

/* Copies a Java string into buf ("" for null). */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t size)
{
    buf[0] = 0;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

#define FN(cls, name) JNICALL Java_com_norlavex_lib_##cls##_##name

JNIEXPORT void FN(AInputConnection, nativeSetInputString)(JNIEnv *env, jclass c, jstring text)
{
    char b[4096];
    logf_line("nativeSetInputString %s", str(env, text, b, sizeof(b)));
}

JNIEXPORT void FN(DemoGLSurfaceView, nativePause)(JNIEnv *env, jclass c) { logf_line("nativePause"); }
JNIEXPORT void FN(DemoGLSurfaceView, nativeResume)(JNIEnv *env, jclass c) { logf_line("nativeResume"); }
JNIEXPORT void FN(DemoGLSurfaceView, nativeKeyDown)(JNIEnv *env, jclass c, jint k) { logf_line("nativeKeyDown %d", k); }
JNIEXPORT void FN(DemoGLSurfaceView, nativeKeyUp)(JNIEnv *env, jclass c, jint k) { logf_line("nativeKeyUp %d", k); }
JNIEXPORT void FN(DemoGLSurfaceView, nativeKeyRock)(JNIEnv *env, jclass c, jint x, jint y) { logf_line("nativeKeyRock %d %d", x, y); }
JNIEXPORT void FN(DemoGLSurfaceView, nativeKeyRockSecond)(JNIEnv *env, jclass c, jint x, jint y) { logf_line("nativeKeyRockSecond %d %d", x, y); }
JNIEXPORT void FN(DemoGLSurfaceView, nativePointerPressed)(JNIEnv *env, jclass c, jint id, jint x, jint y) { logf_line("nativePointerPressed %d %d %d", id, x, y); }
JNIEXPORT void FN(DemoGLSurfaceView, nativePointerDragged)(JNIEnv *env, jclass c, jint id, jint x, jint y) { logf_line("nativePointerDragged %d %d %d", id, x, y); }
JNIEXPORT void FN(DemoGLSurfaceView, nativePointerReleased)(JNIEnv *env, jclass c, jint id, jint x, jint y) { logf_line("nativePointerReleased %d %d %d", id, x, y); }
JNIEXPORT void FN(DemoGLSurfaceView, nativeSetVirtualPointerEnable)(JNIEnv *env, jclass c, jint v) { logf_line("nativeSetVirtualPointerEnable %d", v); }
JNIEXPORT void FN(DemoGLSurfaceView, nativeVirtualPointerMove)(JNIEnv *env, jclass c, jint x, jint y) { logf_line("nativeVirtualPointerMove %d %d", x, y); }
JNIEXPORT void FN(DemoGLSurfaceView, nativeVirtualPointerPressed)(JNIEnv *env, jclass c, jint x, jint y) { logf_line("nativeVirtualPointerPressed %d %d", x, y); }
JNIEXPORT void FN(DemoGLSurfaceView, nativeVirtualPointerReleased)(JNIEnv *env, jclass c, jint x, jint y) { logf_line("nativeVirtualPointerReleased %d %d", x, y); }
JNIEXPORT void FN(DemoGLSurfaceView, nativeVirtualPointerDragged)(JNIEnv *env, jclass c, jint x, jint y) { logf_line("nativeVirtualPointerDragged %d %d", x, y); }

JNIEXPORT void FN(DemoGLSurfaceView, nativeSetString)(JNIEnv *env, jclass c, jstring key, jstring value)
{
    char k[256], v[4096];
    str(env, key, k, sizeof(k));
    str(env, value, v, sizeof(v));
    if (strcmp(k, "path") == 0 && v[0]) {
        char log_path[4200];
        snprintf(log_path, sizeof(log_path), "%s/engine.log", v);
        setenv("ENGINE_LOG", log_path, 1);
        append(setting("ENGINE_PENDING"));
        unsetenv("ENGINE_PENDING");
    }
    if (strcmp(k, "inputState") == 0)
        setenv("ENGINE_INPUT_STATE", v, 1);
    else if (strcmp(k, "inputString") == 0)
        setenv("ENGINE_INPUT_STRING", v, 1);
    else if (strcmp(k, "message") == 0)
        setenv("ENGINE_MESSAGE", v, 1);
    logf_line("nativeSetString %s %s", k, v);
}

JNIEXPORT jboolean FN(DemoRenderer, nativeInit)(JNIEnv *env, jclass c, jint w, jint h) { logf_line("nativeInit %d %d", w, h); return JNI_TRUE; }
JNIEXPORT void FN(DemoRenderer, nativeResize)(JNIEnv *env, jclass c, jint w, jint h) { logf_line("nativeResize %d %d", w, h); }
JNIEXPORT void FN(DemoRenderer, nativeRender)(JNIEnv *env, jclass c) { logf_line("nativeRender"); }
JNIEXPORT void FN(DemoRenderer, nativeUpdate)(JNIEnv *env, jclass c) { logf_line("nativeUpdate"); }
JNIEXPORT void FN(DemoRenderer, nativeDone)(JNIEnv *env, jclass c) { logf_line("nativeDone"); }
JNIEXPORT jint FN(DemoRenderer, nativeGetInputState)(JNIEnv *env, jclass c) { logf_line("nativeGetInputState"); return atoi(setting("ENGINE_INPUT_STATE")); }

JNIEXPORT void FN(DemoRenderer, nativeRunScript)(JNIEnv *env, jclass c, jstring name, jstring arg)
{
    char n[256], a[4096];
    logf_line("nativeRunScript %s %s", str(env, name, n, sizeof(n)), str(env, arg, a, sizeof(a)));
}

JNIEXPORT void FN(DemoRenderer, nativeRunScriptByteArray)(JNIEnv *env, jclass c, jstring name, jbyteArray data)
{
    char n[256];
    logf_line("nativeRunScriptByteArray %s %d", str(env, name, n, sizeof(n)), data ? (*env)->GetArrayLength(env, data) : 0);
}

JNIEXPORT void FN(DemoRenderer, nativeSendRecordData)(JNIEnv *env, jclass c, jbyteArray data)
{
    logf_line("nativeSendRecordData %d", data ? (*env)->GetArrayLength(env, data) : 0);
}

JNIEXPORT void FN(DemoRenderer, nativeSendResult)(JNIEnv *env, jclass c, jstring result)
{
    char r[4096];
    logf_line("nativeSendResult %s", str(env, result, r, sizeof(r)));
}

JNIEXPORT jstring FN(DemoRenderer, nativeGetInputString)(JNIEnv *env, jclass c) { logf_line("nativeGetInputString"); return (*env)->NewStringUTF(env, setting("ENGINE_INPUT_STRING")); }

JNIEXPORT jstring FN(DemoRenderer, nativeGetMessage)(JNIEnv *env, jclass c)
{
    const char *message = setting("ENGINE_MESSAGE");
    jstring result = (*env)->NewStringUTF(env, message);
    if (message[0]) {
        logf_line("nativeGetMessage %s", message);
        setenv("ENGINE_MESSAGE", "", 1);
    }
    return result;
}
JNIEXPORT jstring FN(DemoRenderer, nativeGetWord)(JNIEnv *env, jclass c, jint i) { logf_line("nativeGetWord %d", i); return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring FN(DemoRenderer, nativeGetWords)(JNIEnv *env, jclass c, jstring input)
{
    char b[4096];
    logf_line("nativeGetWords %s", str(env, input, b, sizeof(b)));
    return (*env)->NewStringUTF(env, "");
}
