/*
 * Tests of game.prop and user.prop in the game folder. After a full start, user.prop holds a
 * device id that the engine also received, and AGMBase.loadRootResProp reads role, locale, game
 * and host from both files. Further tests cover the language table and setValue, which writes the
 * file at once and ignores blank keys and values. Two tests point EglsBase.externalFileDir at a
 * JUnit temporary folder so they work on files of their own.
 */
package com.norlavex.manager.bean;

import com.norlavex.lib.Hosts;
import com.norlavex.lib.TestActivity;
import com.norlavex.manager.components.AGMBase;
import com.norlavex.support.components.EglsBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** game.prop / user.prop in the game folder. */
@RunWith(RobolectricTestRunner.class)
public class AGMPropTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startKeepsTheDeviceIdInUserPropAndTheHostReadsBothFiles() {
        Hosts.start(TestActivity.class);
        // The id is read back from user.prop, and the engine log must show the same value under
        // macAddress.
        String id = AGMPropUser.create().getMacAddress();
        assertFalse(id.isEmpty());
        assertTrue(Hosts.engineLog().contains("nativeSetString macAddress " + id + "\n"));

        AGMPropUser user = AGMPropUser.create(); // what the game keeps for the player
        user.setValue("roleId", "77");
        user.setValue("language", "3");
        AGMBase.loadRootResProp(); // as startNotificationService does
        assertEquals("77", AGMBase.roleId);
        // Language index 3 from user.prop maps to zh_TW.
        assertEquals("zh_TW", AGMBase.locale);
        assertEquals("armedheroes", AGMBase.gameId); // game.prop released from the assets
        // The host comes from the game.prop released at start; this test does not set it.
        assertEquals("https://127.0.0.1:8089/push/android/deliver", AGMBase.notificationHost);
    }

    @Test
    public void languageIndexRules() throws Exception {
        assertEquals(0, AGMPropBase.getLanguageIndexByStr("zh_CN")); // listed twice: the first wins
        assertEquals(2, AGMPropBase.getLanguageIndexByStr("en_US"));
        // A locale missing from the table gives -1.
        assertEquals(-1, AGMPropBase.getLanguageIndexByStr("ru_RU"));
        assertEquals("", AGMPropBase.getLanguageStrByIndex(0)); // 1..11 only
        assertEquals("fr_CA", AGMPropBase.getLanguageStrByIndex(11));
        assertEquals("", AGMPropBase.getLanguageStrByIndex(12));

        // From here on, the prop files live in the temporary folder, apart from the files other
        // tests released.
        EglsBase.externalFileDir = folder.getRoot().getAbsolutePath();
        write("game.prop", "language=2\n");
        assertEquals("en_US", AGMPropGame.create().getLanguageStr());
        write("user.prop", "language=abc\n"); // not an index: kept as it is
        assertEquals("abc", AGMPropUser.create().getLanguageStr());
        write("user.prop", "language=0\n");
        // "0" parses as a number, so it goes through the table and gives an empty string rather
        // than the raw text.
        assertEquals("", AGMPropUser.create().getLanguageStr());
    }

    @Test
    public void setValueSavesTheFileAndIgnoresBlanks() throws Exception {
        EglsBase.externalFileDir = folder.getRoot().getAbsolutePath();
        // create works without the file and returns empty values instead of failing.
        AGMPropUser user = AGMPropUser.create(); // no file yet
        assertEquals("", user.getMacAddress());

        user.setMacAddress("aa:bb");
        // A single setter call already saves the file as key=value with a trailing newline;
        // macaddr is the key behind getMacAddress.
        assertEquals("macaddr=aa:bb\n", read("user.prop"));
        // A blank value, a blank key and a null value each leave the file unchanged.
        user.setMacAddress(" ");
        user.setValue(" ", "x");
        user.setValue("roleId", null);
        assertEquals("macaddr=aa:bb\n", read("user.prop"));
        // A new instance reads the saved value, so the write reached the disk.
        assertEquals("aa:bb", AGMPropUser.create().getMacAddress());
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole file as UTF-8, so the comparison is exact, trailing newline included.
     */
    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }
}
