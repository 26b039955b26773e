/*
 * Plain JUnit tests, with no Robolectric, of how AGMCommander.create splits @-separated commands.
 * They cover the numeric id, kept empty fields, typed accessors that return null when fields are
 * missing, and lenient parsing of numbers and flags.
 */
package com.norlavex.manager.bean;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AGMCommanderTest {

    @Test
    public void fieldsSplitOnAtKeepEmptiesAndTypedCommandsNeedTheirFields() {
        // empty fields are kept, trailing ones too
        AGMCommander.AGMCommand input = AGMCommander.create("300@@0@12");
        assertEquals(300, input.getCommandId());
        // Splitting "300@@0@12" keeps the empty second field, giving four fields.
        assertEquals(Arrays.asList("300", "", "0", "12"), Arrays.asList(input.getCommandArray()));
        // A single trailing @ still yields an empty second field, which is read as the login
        // callback name.
        assertEquals("", AGMCommander.create("1001@").getLoginCmd().getLoginCallbackScriptName());

        // an id that is not a number matches no command; spaces around a number are ignored
        assertEquals(-1, AGMCommander.create("abc@1").getCommandId());
        // An empty command also gives -1 rather than failing.
        assertEquals(-1, AGMCommander.create("").getCommandId());
        assertEquals(120, AGMCommander.create(" 120 @5").getCommandId());

        // typed commands are null when their fields are missing
        assertNull(AGMCommander.create("1001").getLoginCmd());
        assertNull(AGMCommander.create("1005").getSetFloatViewCmd());
        assertNull(AGMCommander.create("1018").getBeginnerMissionStatusCmd());
        // This has seven fields after the id; the full purchase below has eight.
        assertNull(AGMCommander.create("1006@1@p@n@o@s@r@3").getPurchaseCmd());
        // This and the next line are each one field short of the forms below: five fields against
        // six.
        assertNull(AGMCommander.create("1028@cb@t@x@i").getSDKShareCmd());
        assertNull(AGMCommander.create("2006@0@d@t@x").getSystemShareCmd());

        // number fields that are not numbers give 0; flags are "1" or "true" in any case
        AGMCommander.PurchaseCmd pay = AGMCommander.create("1006@6.99@p1@Gems@ord@s1@r1@x@ 4 ").getPurchaseCmd();
        assertEquals("6.99", pay.getPurchaseCost());
        assertEquals("r1", pay.getRoleId());
        // The role-level field "x" is not a number, so it becomes 0.
        assertEquals(0, pay.getRoleLevel());
        // " 4 " is trimmed to 4, the same way as the spaced id above.
        assertEquals(4, pay.getVipLevel());
        assertTrue(AGMCommander.create("1005@1").getSetFloatViewCmd().isShow());
        assertTrue(AGMCommander.create("1018@TRUE").getBeginnerMissionStatusCmd().isEndPoint());
        // "yes" is neither "1" nor "true", so the flag reads false.
        assertFalse(AGMCommander.create("1005@yes").getSetFloatViewCmd().isShow());

        AGMCommander.SDKShareCmd share = AGMCommander.create("1028@cb@t@@i@u").getSDKShareCmd();
        // The empty fourth field is kept, so the URL stays in the sixth position.
        assertEquals("", share.getShareContentText());
        assertEquals("u", share.getShareContentUrl());
        AGMCommander.SystemShareCmd sys = AGMCommander.create("2006@img@d@t@x@a.png").getSystemShareCmd();
        // The mode "img" is not a number, so it is read as 0.
        assertEquals(0, sys.getShareContentMode());
        assertEquals("a.png", sys.getShareContentImage());
    }
}
