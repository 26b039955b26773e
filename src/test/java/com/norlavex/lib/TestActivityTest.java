/*
 * Robolectric tests of starting TestActivity. A normal start is checked through the released prop
 * files, the values engine.log records, the visible game view, and the input box's length limit
 * and key routing. Two failing starts each expect an alert dialog with a set message: one where
 * the library copy cannot be written, and one where the storage limit exceeds any free space.
 */
package com.norlavex.lib;

import android.app.Application;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.norlavex.manager.components.AGMFloateInput;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void startReleasesFilesLoadsEngineAndOpensTheInputBox() {
        TestActivity activity = Hosts.start(TestActivity.class).get();

        // Hosts.start returns once the engine reports loaded or 30 s pass, so the released files
        // are expected to exist by now.
        assertTrue(new File(EglsBase.externalFileDir, "game.prop").isFile());
        assertTrue(new File(EglsBase.externalFileDir, "version.prop").isFile());
        String log = Hosts.engineLog();
        // Each log entry ends with a newline, so matching up to "\n" checks the whole path value
        // and not just a prefix of it.
        assertTrue(log, log.contains("nativeSetString path " + EglsBase.externalFileDir + "\n"));
        assertTrue(log, log.contains("nativeSetString platform android\n"));
        assertTrue(log, log.contains("nativeSetString uid "));
        assertEquals(View.VISIBLE, AGMHelper.getInstance().getGameView().getVisibility());

        // sdkInit sends 300@@0@12: an empty box that takes at most 12 characters
        AGMFloateInput input = AGMFloateInput.getInstance();
        assertSame(ViewUtil.getRoot(activity), input.getInputBox().getParent());
        assertEquals("", input.getInputBox().getText());
        EditText editText = input.getInputBox().getEditText();
        // Thirteen characters go into a box limited to 12, so the last one is dropped, leaving
        // 123456789012.
        editText.setText("1234567890123");
        assertEquals("123456789012", editText.getText().toString());

        // Backspace typed on the activity reaches the box
        editText.setText("sq");
        editText.setSelection(2);
        editText.requestFocus();
        // Both the down and the up event go through the activity's dispatchKeyEvent, so this
        // covers the route from activity to focused box, not the EditText alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("s", editText.getText().toString());
    }

    @Test
    public void engineLibraryThatCannotBeReleasedStopsTheNextStart() {
        Hosts.start(TestActivity.class).pause().stop().destroy();
        // A directory already sitting at the name libgame.so.part makes writing a file there fail.
        assertTrue(new File(EglsBase.externalFileDir, "libgame.so.part").mkdir()); // the copy cannot be written
        // Unlike Hosts.start, this builds the activity directly, so the loaded flag and the
        // AGMHelper and AGMFloateInput singletons from the first start are not reset.
        Hosts.grantAsked(Robolectric.buildActivity(TestActivity.class).setup().get()); // the same process again
        // A full second of idling gives worker threads time to try the release and post the dialog
        // to the main looper.
        Hosts.idle(1000);

        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals("The game engine could not be loaded.", message);
    }

    @Test
    public void firstStartWithTooLittleStorageStopsWithTheFreeSpace() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting EGLS_LIMIT_SIZE to Integer.MAX_VALUE in the app's meta-data makes any real
        // amount of free space too little.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("EGLS_LIMIT_SIZE", Integer.MAX_VALUE);
        // Hosts.start normally marks storage as mounted, but it is not used here, so this test
        // does it itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Hosts.grantAsked(Robolectric.buildActivity(TestActivity.class).setup().get());
        Hosts.idle(100);

        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The pattern accepts any whole number of megabytes, such as "Available: 512MB".
        assertTrue(message, message.matches("Not enough free storage\\. Available: \\d+MB"));
        // version.prop is present after a normal start, so its absence shows nothing was released.
        assertFalse(new File(EglsBase.externalFileDir, "version.prop").exists());
    }
}
