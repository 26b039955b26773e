package com.norlavex.manager.components;

import android.view.InputDevice;
import android.view.KeyEvent;

public class AGMInputKeyControl {

    /**
     * True when the key event comes from a gamepad or a joystick.
     */
    public static boolean isGamePadDevice(int keyCode, KeyEvent event) {
        int source = event.getSource();
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }
}
