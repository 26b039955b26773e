package com.norlavex.lib.start;

import com.norlavex.lib.Hosts;
import com.norlavex.lib.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Start of the AGM test host (not a test: it asserts nothing). */
@RunWith(RobolectricTestRunner.class)
public class TestActivityStart {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Hosts.start(TestActivity.class);
        System.out.println("==== engine.log ====");
        System.out.print(Hosts.engineLog());
    }
}
