/*
 * Robolectric tests that drive the device features the way the engine does: each test starts
 * TestActivity, sends '@'-separated command strings whose first field is the command number
 * through AGMHelper.onCommand, and lets the main looper run what they post. The outcome is then
 * read from the activity's started intents, the root view's children, Robolectric system-service
 * shadows, or the lines appended to Hosts.engineLog. The engine log is shared and only grows, so
 * each check compares it against a length saved before the action. Each test calls start() first,
 * so that started() sees only intents caused by commands.
 */
package com.norlavex.manager.components;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.norlavex.lib.Hosts;
import com.norlavex.lib.TestActivity;
import com.norlavex.manager.activities.AGMVideoPlayActivity;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AGM device features, driven as the engine drives them: commands through AGMHelper.onCommand. */
@RunWith(RobolectricTestRunner.class)
public class AGMNativeHandlerTest {

    /**
     * Package name that the label test expects to resolve to the label ArmedHeroes; the
     * running-apps test also uses it as a process name.
     */
    private static final String PKG = "com.dorvito.armedheroes.google";

    /**
     * Launches TestActivity through Hosts. The start itself requests permissions, and those
     * intents are cleared here; otherwise started() would return them before the intent of the
     * command under test.
     */
    private static TestActivity start() {
        TestActivity activity = Hosts.start(TestActivity.class).get();
        shadowOf(activity).clearNextStartedActivities(); // the permission requests of the start
        return activity;
    }

    /** Sends one command, runs what it posts, and returns the engine calls it caused. */
    private static String run(String command) {
        // Because the log only grows, the substring from this saved length is exactly what this
        // command and the tasks it posted appended.
        int before = Hosts.engineLog().length();
        AGMHelper.getInstance().onCommand(command);
        Hosts.idle(0);
        return Hosts.engineLog().substring(before);
    }

    /**
     * Pops the oldest intent the activity started and not yet read; it is null when there is none,
     * as the bare "100" case checks.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openUrlDecodesOnlyWithTrueFlagAndUpdateOpensDownload() {
        TestActivity activity = start();
        run("100@http%3A%2F%2Fh%2Fa%20b@true");
        assertEquals(Uri.parse("http://h/a b"), started(activity).getData());
        run("100@http%3A%2F%2Fh");
        assertEquals(Uri.parse("http%3A%2F%2Fh"), started(activity).getData());
        run("100@http%3A%2F%2Fh@1");
        assertEquals(Uri.parse("http%3A%2F%2Fh"), started(activity).getData());
        // With no URL field, no activity is started.
        run("100");
        assertNull(started(activity));

        run("101@http://h/game.apk");
        Intent update = started(activity);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(Uri.parse("http://h/game.apk"), update.getData());
    }

    @Test
    public void restartExitsTheGame() {
        TestActivity activity = start();
        run("98");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenVideoStartsPlayerActivityThatFinishesAtTheEnd() {
        // The accelerometer is registered before anything starts, so the player activity has a
        // sensor to listen to; the listener counts checked further down depend on it.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        TestActivity activity = start();
        // The fields are file name, video type 2, local-file flag, a fifth action field, the four
        // scale values x, y, w and h, and a tenth field. Here the tenth field is 0, which starts
        // the player activity; the floating test sends 1 there and gets a view in the root.
        // Because the file is local, its path is joined to externalFileDir with '/'.
        run("150@movie.mp4@2@true@0@0.1@0.2@0.5@0.6@0");
        Intent play = started(activity);
        assertEquals(AGMVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(EglsBase.externalFileDir + "/movie.mp4", play.getStringExtra("videoPath"));
        assertEquals(2, play.getIntExtra("videoType", -1));
        assertTrue(play.getBooleanExtra("isLocalFile", false));
        assertEquals(0.1f, play.getFloatExtra("scaleX", -1), 0);
        assertEquals(0.2f, play.getFloatExtra("scaleY", -1), 0);
        assertEquals(0.5f, play.getFloatExtra("scaleW", -1), 0);
        assertEquals(0.6f, play.getFloatExtra("scaleH", -1), 0);

        // fewer than 10 fields: full screen, whole screen, remote path as given
        run("150@http://h/v.mp4@1");
        play = started(activity);
        assertEquals("http://h/v.mp4", play.getStringExtra("videoPath"));
        assertEquals(1f, play.getFloatExtra("scaleW", -1), 0);

        // This is a baseline rather than zero because other code may already be listening. The
        // player must add exactly one listener while it exists and remove it when destroyed.
        int listening = shadowOf(sensors).getListeners().size();
        ActivityController<AGMVideoPlayActivity> controller = Robolectric.buildActivity(AGMVideoPlayActivity.class, play).setup();
        AGMVideoPlayActivity player = controller.get();
        VideoView video = findVideo(player.getWindow().getDecorView());
        assertEquals("http://h/v.mp4", shadowOf(video).getVideoURIString());
        assertEquals(listening + 1, shadowOf(sensors).getListeners().size()); // it follows the device's turns
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(listening, shadowOf(sensors).getListeners().size());
    }

    /**
     * Depth-first search in child order; it returns the first VideoView found, or null if the tree
     * has none.
     */
    private static VideoView findVideo(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoView found = findVideo(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void floatingVideoShowsInRootAndBackClosesItOrRunsItsScript() {
        TestActivity activity = start();
        AGMFloateMedia media = AGMFloateMedia.getInstance();
        // Baseline child count of the root, so the check is not tied to what TestActivity itself
        // adds.
        int children = ViewUtil.getRoot(activity).getChildCount();

        // no callback script: Back closes the video
        run("150@movie.mp4@1@true@0@0@0@0.5@0.5@1");
        assertTrue(media.isVisibility());
        assertEquals(children + 1, ViewUtil.getRoot(activity).getChildCount());
        String back = backKey(activity);
        assertFalse(media.isVisibility());
        assertEquals(children, ViewUtil.getRoot(activity).getChildCount());
        // The log is passed as the failure message. A Back press that closes the video must not
        // also reach the back script.
        assertFalse(back, back.contains("System_back_sdk"));

        // with a callback script: Back and the end both run it; action 1 hides the video
        run("150@movie.mp4@1@true@-1@0@0@0.5@0.5@1@Video_end");
        assertTrue(media.isVisibility());
        assertTrue(backKey(activity).contains("nativeRunScript Video_end 0\n"));
        VideoView video = findVideo(ViewUtil.getRoot(activity));
        String end = Hosts.engineLog();
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(Hosts.engineLog().substring(end.length()).contains("nativeRunScript Video_end 0\n"));
        run("150@movie.mp4@1@true@1@0@0@0.5@0.5@1");
        assertFalse(media.isVisibility());
        assertEquals(children, ViewUtil.getRoot(activity).getChildCount());
    }

    /**
     * Sends a full press, down then up, through the activity's dispatch path, and returns only the
     * log lines it caused.
     */
    private static String backKey(Activity activity) {
        int before = Hosts.engineLog().length();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Hosts.idle(0);
        return Hosts.engineLog().substring(before);
    }

    @Test
    public void vibrateTakesMillisecondsAndDropsNonNumbers() {
        TestActivity activity = start();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // "abc" is not a number, so nothing vibrates; 250 becomes a 250 ms vibration.
        run("120@abc");
        assertFalse(shadowOf(vibrator).isVibrating());
        run("120@250");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void memoryTaskWritesAvailableMemoryEachPeriodUntilStopped() {
        TestActivity activity = start();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 123 MiB is available, and the expected line carries 123, so the value is reported in
        // whole MiB.
        info.availMem = 123L * 1024 * 1024;
        info.totalMem = 999L * 1024 * 1024;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        String line = "nativeSetString platformAvailableMemory 123\n";

        // Starting the task with a 1000 ms period writes one line at once. Advancing virtual time
        // by 2000 ms then gives exactly two more.
        assertEquals(1, count(run("121@true@1000"), line));
        int before = Hosts.engineLog().length();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, count(Hosts.engineLog().substring(before), line));

        // After the stop, 3000 ms of virtual time must add none.
        run("121@false@0");
        before = Hosts.engineLog().length();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, count(Hosts.engineLog().substring(before), line));
    }

    /**
     * Counts occurrences: n occurrences split the text into n+1 pieces. The -1 limit keeps
     * trailing empty pieces, so a text ending in the line still counts it. The line is read as a
     * regular expression, and the one used here has no special characters.
     */
    private static int count(String text, String line) {
        return text.split(line, -1).length - 1;
    }

    @Test
    public void permissionCheckAndRequestAnswerCodeAndGrant() {
        TestActivity activity = start();
        // Fields are script, permission type (1 is RECORD_AUDIO, as checked below), and whether to
        // request. With false it only checks: type 1 answers "1|false", while type 0 answers
        // "0|true" at once.
        assertTrue(run("160@Perm_cb@1@false").contains("nativeRunScript Perm_cb 1|false\n"));
        assertTrue(run("160@Perm_cb@0@false").contains("nativeRunScript Perm_cb 0|true\n"));

        run("160@Perm_cb@1@true");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked.requestedPermissions));
        int before = Hosts.engineLog().length();
        // The denial is delivered through the activity's result callback, which must run the
        // script with false.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(Hosts.engineLog().substring(before).contains("nativeRunScript Perm_cb 1|false\n"));

        run("160@Perm_cb@1@true");
        before = Hosts.engineLog().length();
        // Once granted, the request answers true, and a later plain check also answers true
        // without asking again.
        Hosts.grantAsked(activity);
        assertTrue(Hosts.engineLog().substring(before).contains("nativeRunScript Perm_cb 1|true\n"));
        assertTrue(run("160@Perm_cb@1@false").contains("nativeRunScript Perm_cb 1|true\n"));
    }

    @Test
    public void resourcePathIsSentWithTrailingSeparator() {
        start();
        // The resource path is sent with a trailing '/', so the engine can append file names
        // directly.
        assertTrue(run("104").contains("nativeSendResult " + EglsBase.externalFileDir + "/\n"));
    }

    @Test
    public void systemShareOpensChooserWithTextOrImage() {
        TestActivity activity = start();
        run("2006@0@Share via@Title@Some text@shot.png");
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Some text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        run("2006@1@Share via@Title@Some text@shot.png");
        send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("Some text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(EglsBase.externalFileDir, "shot.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void appLabelRunningAndInstalledAppsAnswerWithoutWhitespace() {
        TestActivity activity = start();
        assertTrue(run("1043@Label_cb@" + PKG).contains("nativeRunScript Label_cb " + PKG + "@ArmedHeroes\n"));
        // An unknown package still answers, with an empty label after the '@'.
        assertTrue(run("1043@Label_cb@no.such.app").contains("nativeRunScript Label_cb no.such.app@\n"));

        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(PKG, 1, null);
        // The process name "other app" comes back as "otherapp": whitespace is removed, and names
        // are joined with ',' in the order the processes are listed.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other app", 2, null);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(game, other));
        assertTrue(run("1041@Run_cb").contains("nativeRunScript Run_cb " + PKG + ",otherapp\n"));
        // no script: game_type 0 in the manifest picks the platform callback
        assertTrue(run("1041").contains("nativeRunScript Platform_getRunningAppCallBack " + PKG + ",otherapp\n"));

        install(activity, "com.user.app", 0);
        // Packages with FLAG_SYSTEM must be left out of the installed list. The (?s) regex lets
        // the match span other log lines, and \S* requires the list line to hold no whitespace.
        install(activity, "com.system.app", ApplicationInfo.FLAG_SYSTEM);
        String installed = run("1042@Inst_cb");
        assertTrue(installed, installed.matches("(?s).*nativeRunScript Inst_cb \\S*com\\.user\\.app\\S*\n.*"));
        assertFalse(installed, installed.contains("com.system.app"));
    }

    /**
     * Registers a package with the given ApplicationInfo flags in Robolectric's package manager,
     * so the installed-apps command sees it.
     */
    private static void install(Activity activity, String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void dialerGetsNumberAndEmailGetsDecodedAddressAndSubject() {
        TestActivity activity = start();
        // The number is put into the tel: URI as given, spaces included.
        run("151@+82 10 1234");
        Intent dial = started(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+82 10 1234"), dial.getData());

        run("152@x@help%40game.example@Lost item");
        Intent mail = started(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:help@game.example"), mail.getData());
        assertEquals("Lost item", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        run("152@x@help%40game.example");
        assertEquals("", started(activity).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void helperFlipsLandscapeAndReverseLandscapeAtTheDocumentedAngles() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        TestActivity activity = start();
        // the manifest asks for landscape; Robolectric's activity does not read it
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Each pair is a tilt angle in degrees and the orientation expected after it, and the
        // order matters. The switch to reverse landscape happens only inside 70..110, and back to
        // landscape only inside 250..290, bounds included. Any other angle keeps the current
        // orientation. For example, 249 and 291 leave it reverse, 250 turns it back, and 110 then
        // flips it again.
        int[][] turns = {
                {69, LANDSCAPE}, {111, LANDSCAPE}, {270, LANDSCAPE}, {70, REVERSE},
                {90, REVERSE}, {249, REVERSE}, {291, REVERSE}, {250, LANDSCAPE},
                {110, REVERSE}, {290, LANDSCAPE}};
        for (int[] turn : turns) {
            // Gravity is derived from the angle. At 90 degrees the angle is 0, giving x = -1, y =
            // 0. At 270 degrees it is -180, giving x = 1, y = 0. At 0 degrees gravity would be x =
            // 0, y = 1.
            double angle = Math.toRadians(90 - turn[0]); // the device tilted to this orientation
            float[] gravity = {(float) -Math.cos(angle), (float) Math.sin(angle), 0};
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
            assertEquals("at " + turn[0], turn[1], activity.getRequestedOrientation());
        }
    }

    private static final int LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    private static final int REVERSE = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
}
