package com.norlavex.lib;

/**
 * Java side of the engine's input connection: the text confirmed in the floating input box goes
 * back to the engine through this native method.
 */
public class AInputConnection {

    public static native void nativeSetInputString(String text);
}
