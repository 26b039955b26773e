/*
 * Starts MainActivity under Robolectric through Hosts.start, which waits up to 30 s for the engine
 * to load, then prints engine.log; nothing is asserted.
 */
package com.dorvito.armedheroes.google.start;

import com.dorvito.armedheroes.google.MainActivity;
import com.norlavex.lib.Hosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Start of the game (not a test: it asserts nothing). */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        // Android log output goes to the console, next to the engine log printed below.
        ShadowLog.stream = System.out;
        Hosts.start(MainActivity.class);
        System.out.println("==== engine.log ====");
        System.out.print(Hosts.engineLog());
    }
}
