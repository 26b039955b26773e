/*
 * Drives MainActivity under Robolectric by sending "code@arg@..." command strings to
 * AGMHelper.onCommand. It checks two outputs: the engine log text from Hosts.engineLog, with lines
 * such as "nativeRunScript name args", and the messages logged under the AGP tag. Private helpers
 * start the activity, send a command, click the latest AlertDialog, pull out the last sign-in
 * token and count log lines.
 */
package com.dorvito.armedheroes.google;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.norlavex.lib.DemoRenderer;
import com.norlavex.lib.Hosts;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.facebook.FacebookPortraitActivity;
import com.norlavex.support.components.EglsBase;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game: MainActivity on AGM with the platform stand-in (engine commands, keys, links). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the platform keeps its token across starts: g2 signs in first
public class MainActivityTest {

    @Test
    public void g1StartReleasesFilesLoadsEngineAndInitsPlatform() {
        start();

        // Checks that the four released files exist as plain files in EglsBase.externalFileDir;
        // the name argument labels any failing assertion.
        File dir = new File(EglsBase.externalFileDir);
        for (String name : new String[] {"game.prop", "sys.prop", "version.prop", "libgame.so"}) {
            assertTrue(name, new File(dir, name).isFile());
        }
        String log = Hosts.engineLog();
        // Each log entry ends in "\n", so this match needs the whole path value, not just a
        // prefix.
        assertTrue(log, log.contains("nativeSetString path " + dir + "\n"));
        assertTrue(log, log.contains("nativeSetString platform android\n"));
        assertEquals(View.VISIBLE, AGMHelper.getInstance().getGameView().getVisibility());
        assertTrue(agp(), agp().contains("initSDK versionName=1.0"));
        assertNotNull(AGSHelper.onAGSShareCallback);
    }

    @Test
    public void g2LoginAnswersTokenNothingOnCancelAndTokenFailureLogsOut() {
        Application app = RuntimeEnvironment.getApplication();
        // Puts isOpenAutoLogin into the app's manifest meta-data before the activity starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("isOpenAutoLogin", true);
        start();

        command("1001@Login_cb"); // auto-login, no token kept
        // The "0|0" logout answer shows that an auto-login with no kept token ends in a logout.
        assertTrue(Hosts.engineLog().contains("nativeRunScript Channel_logout_callback 0|0\n"));

        command("1001@Login_cb"); // auto-login was turned off: the dialog
        // Cancelling the dialog must send no Login_cb to the script at all.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Hosts.engineLog().contains("nativeRunScript Login_cb"));

        command("1001@Login_cb");
        click(AlertDialog.BUTTON_POSITIVE);
        // token() returns the last match, so this is the token from this positive click.
        String token = token("Login_cb");
        assertNotNull(Hosts.engineLog(), token);

        command("1001@Login_cb"); // signed in, auto-login on again: the kept token, no dialog
        // The count of 2 is the dialog sign-in line plus an identical line from the auto-login,
        // which shows the same token was reused.
        assertEquals(2, count("nativeRunScript Login_cb " + token + "|1001|10001\n"));
    }

    @Test
    public void g3SwitchAccountUserCenterAndToolbox() {
        start();
        command("1001@Login_cb");
        // Kept so the test can show that command 1004 opens a new dialog.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(AlertDialog.BUTTON_POSITIVE);
        String token = token("Login_cb");

        command("1004");
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, count("nativeRunScript Login_cb "));
        // A second Login_cb line with a different last token shows that the switch signed in again
        // with a new token.
        assertFalse(token.equals(token("Login_cb")));

        command("1003");
        command("1005@1");
        command("1005@0");
        String agp = agp();
        // The order of first appearances in the AGP log shows that 1003, 1005@1 and 1005@0 were
        // handled in the order they were sent.
        assertTrue(agp, agp.indexOf("openUserCenter") < agp.indexOf("showFloateMenu"));
        assertTrue(agp, agp.indexOf("showFloateMenu") < agp.indexOf("hideFloateMenu"));
    }

    @Test
    public void g4PaymentSetsRoleInfoAndProductModeAndStaysUnpaid() {
        start();
        // Snapshot compared at the end to show that the payment commands add nothing to the engine
        // log.
        String before = Hosts.engineLog();

        // Fields after 1006, in order: amount, product id, description, order id, server, role,
        // role level and VIP level, as the checks below pair them.
        command("1006@600@gem_60@Gems@order1@s1@r9@12@3");
        String agp = agp();
        for (String part : new String[] {"serverId=s1", "roleId=r9", "roleLevel=12", "vipLevel=3", "setProductMode true",
                "eglsPay orderSum=600 productId=gem_60 productDesc=Gems cpOrderId=order1"}) {
            assertTrue(agp, agp.contains(part));
        }

        command("1006@6@anyrmb_6@Any@order2@s1@r9@12@3");
        assertTrue(agp(), agp().contains("setProductMode false"));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of "-> unpaid" entries, here one per order.
        assertEquals(2, agp().split("-> unpaid", -1).length - 1);
        assertEquals(before, Hosts.engineLog()); // nothing paid reaches the game
    }

    @Test
    public void g5EnterGameAndTutorialEnd() {
        start();
        command("1011");
        command("1018@0");
        // 1018@0 must not log the tutorial event; only 1018@1 does.
        assertFalse(agp(), agp().contains("af_tutorial_completion"));
        command("1018@1");
        assertTrue(agp(), agp().contains("onEnterGame"));
        assertTrue(agp(), agp().contains("trackEvent af_tutorial_completion {af_content_type=tutorial_completion}"));
    }

    @Test
    public void g6ShareGoesThroughFacebookAndCancelReachesScript() {
        MainActivity game = start().get();
        // as installed on a device: the manifest's INTERNET permission granted, the Facebook app present
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(facebookApp);

        // Fields after 1028: callback script, title, text, an empty image and the link. The empty
        // field arrives as contentImage "".
        command("1028@Share_cb@Title@Text@@https://example.com/p");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FacebookPortraitActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Title", intent.getStringExtra("contentTitle"));
        assertEquals("Text", intent.getStringExtra("contentText"));
        assertEquals("", intent.getStringExtra("contentImage"));
        assertEquals("https://example.com/p", intent.getStringExtra("contentUrl"));
        cancelFacebookShare(intent);
        // The cancel reaches Share_cb with the arguments "4|1|".
        assertTrue(Hosts.engineLog(), Hosts.engineLog().contains("nativeRunScript Share_cb 4|1|\n"));

        command("1028@Text_cb@Title@Some text@@"); // text only: no image, no link
        cancelFacebookShare(shadowOf(game).getNextStartedActivity());
        assertTrue(Hosts.engineLog(), Hosts.engineLog().contains("nativeRunScript Text_cb 4|1|\n"));
    }

    /** Opens the portrait screen, checks it opens the share dialog and answers it as a user cancel. */
    private static void cancelFacebookShare(Intent intent) {
        // setup takes the portrait activity through create, start and resume; the share dialog it
        // launches is read next.
        FacebookPortraitActivity portrait = Robolectric.buildActivity(FacebookPortraitActivity.class, intent).setup().get();
        Intent facebook = shadowOf(portrait).getNextStartedActivity(); // the feed dialog
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // what FacebookActivity answers when the user cancels the share dialog
        Intent cancel = NativeProtocol.createProtocolResultIntent(facebook, null, new FacebookOperationCanceledException());
        // receiveResult delivers the cancel intent to the portrait activity's onActivityResult
        // with RESULT_CANCELED.
        shadowOf(portrait).receiveResult(facebook, Activity.RESULT_CANCELED, cancel);
        Hosts.idle(100);
        assertTrue(portrait.isFinishing());
    }

    @Test
    public void g7ExitDialogScriptByGameTypeExitWithRoleAndRelaunch() {
        ActivityController<MainActivity> controller = start();
        MainActivity game = controller.get();
        // Reset to "0" right after one frame, so only that frame sees the request.
        AGMNativeHelper.nativeSetString("inputState", "3"); // the script asks to quit
        new DemoRenderer().onDrawFrame(null);
        AGMNativeHelper.nativeSetString("inputState", "0");
        Hosts.idle(0);
        assertTrue(Hosts.engineLog(), Hosts.engineLog().contains("nativeRunScript System_showExitDialog 0\n"));
        // The exit-dialog script runs, but the activity stays open until command 99.
        assertFalse(game.isFinishing());

        // A payment comes first so that role r42 is set; the exit event below must carry that
        // roleId.
        command("1006@6@gem_6@Gems@order3@s1@r42@12@3");
        command("99");
        // (?s) lets .* match across lines, and [^}]* keeps both checks inside the same
        // af_level_achieved braces.
        assertTrue(agp(), agp().matches("(?s).*trackEvent af_level_achieved \\{[^}]*af_content_type=exit.*"));
        assertTrue(agp(), agp().matches("(?s).*trackEvent af_level_achieved \\{[^}]*roleId=r42.*"));
        assertTrue(game.isFinishing());

        // the process lives on: a new start in the same game folder, the engine still loaded
        controller.pause().stop().destroy();
        // Path lines so far; the relaunch must add exactly one, showing that the second start
        // sends the path again.
        int paths = count("nativeSetString path ");
        Hosts.grantAsked(Robolectric.buildActivity(MainActivity.class).setup().get());
        Hosts.idle(1000);
        assertEquals(paths + 1, count("nativeSetString path "));
    }

    @Test
    public void g8BackKeyRunsBackScriptAndGamepadKeysGoToEngine() {
        MainActivity game = start().get();
        // Back must be consumed (true) and reach the engine as key code 4, followed by
        // System_back_sdk with an empty argument.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(Hosts.engineLog(), Hosts.engineLog().contains("nativeKeyDown 4\nnativeRunScript System_back_sdk \n"));

        // The source is SOURCE_GAMEPAD, and the log must show joypad set to true just before the
        // key-down.
        KeyEvent pad = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 0, 0,
                InputDevice.SOURCE_GAMEPAD);
        assertTrue(game.dispatchKeyEvent(pad));
        String log = Hosts.engineLog();
        assertTrue(log, log.contains("nativeSetString joypad true\nnativeKeyDown " + KeyEvent.KEYCODE_BUTTON_A + "\n"));
    }

    @Test
    public void g9DeepLinkRunsQueryAsScriptWithFragmentAsArgument() {
        // Delivered with newIntent to the running activity: the query "Link_cb" names the script
        // and the fragment "42" is its argument.
        start().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("x://h/p?Link_cb#42")));
        Hosts.idle(0);
        assertTrue(Hosts.engineLog(), Hosts.engineLog().contains("nativeRunScript Link_cb 42\n"));
    }

    private static ActivityController<MainActivity> start() {
        return Hosts.start(MainActivity.class);
    }

    private static void command(String command) {
        AGMHelper.getInstance().onCommand(command);
        // Every command goes through here, so assertions read the logs after the same
        // Hosts.idle(50) call.
        Hosts.idle(50);
    }

    private static void click(int button) {
        // Always acts on the most recent AlertDialog, so a test must click before another command
        // opens a new dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Hosts.idle(0);
    }

    /** The token of the last sign-in answer to the script (appId 1001, default account 10001). */
    private static String token(String script) {
        // Matches lines such as "nativeRunScript Login_cb " followed by 32 hex digits, then
        // "|1001|10001\n". The loop keeps the last match and returns null when there is none.
        Matcher m = Pattern.compile("nativeRunScript " + script + " ([0-9a-f]{32})\\|1001\\|10001\n").matcher(Hosts.engineLog());
        String token = null;
        while (m.find()) {
            token = m.group(1);
        }
        return token;
    }

    private static int count(String line) {
        // Pattern.quote makes "|" and other characters literal. Example: splitting "xAyA" on "A"
        // with limit -1 gives "x", "y" and "", so the count is 2.
        return Hosts.engineLog().split(Pattern.quote(line), -1).length - 1;
    }

    private static String agp() {
        StringBuilder sb = new StringBuilder();
        // Joins every message logged under the AGP tag, one per line, in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AGP")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }
}
