package com.norlavex.manager.components;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.MediaStore.Images.Media;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlavex.lib.DemoRenderer;
import com.norlavex.lib.Hosts;
import com.norlavex.lib.TestActivity;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.manager.views.AGMFloateInputBox;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.ViewUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TestActivity's device features: input box, network, record, new-image watcher,
 * battery and window display, typed keys.
 */
@RunWith(RobolectricTestRunner.class)
public class AGMHelperDeviceTest {

    private static final String CALLBACK = "nativeRunScript Device_operation_callback 0|";

    private TestActivity activity;
    private FrameLayout root;
    private AGMFloateInputBox box;

    @Before
    public void startTestActivity() throws Exception {
        activity = Hosts.start(TestActivity.class).get();
        root = ViewUtil.getRoot(activity);
        box = AGMFloateInput.getInstance().getInputBox();
        command("301"); // the box TestActivity opened at start goes away
    }

    @Test
    public void showEditAndConfirmSendsTheEditedText() {
        command("300@hello@4@12");
        assertSame(root, box.getParent());
        assertEquals("hello", box.getText());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, box.getEditText().getInputType());

        box.getEditText().setText("hello world");
        box.getConfirmButton().performClick();
        Hosts.idle(0);
        assertEquals("hello world", lastInputString());
        assertNull(box.getParent());
    }

    @Test
    public void showRejoinsAtFields303DecodesAndCloseOrBackSendTheOriginal() throws Exception {
        command("300@a@b@c@1@5");
        assertEquals("a@b@c", box.getText());
        box.getEditText().setText("edited");
        command("301");
        assertEquals("a@b@c", lastInputString());
        assertNull(box.getParent());

        command("303@" + URLEncoder.encode("x y@ü+", "UTF-8") + "@3@12"); // longer than the last box's 5
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, box.getEditText().getInputType());
        assertSame(root, box.getParent());
        assertEquals("x y@ü+", box.getText());
        box.getEditText().setText("edited");
        box.getEditText().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Hosts.idle(0);
        assertEquals("x y@ü+", lastInputString());
        assertNull(box.getParent());
    }

    @Test
    public void maxLengthCutsTheTextAndNeverSplitsASurrogatePair() {
        command("300@@0@12");
        EditText edit = box.getEditText();
        String warning = activity.getString(ResUtil.getStringId(activity, "egls_agm_input_warning_max"));

        edit.setText("1234567890123");
        Hosts.idle(0);
        assertEquals("123456789012", edit.getText().toString());
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        edit.getText().append("x"); // full: nothing more goes in
        assertEquals("123456789012", edit.getText().toString());

        // the cut falls between the two halves of an emoji: the high surrogate is dropped too
        edit.setText("12345678901\uD83D\uDE00");
        assertEquals("12345678901", edit.getText().toString());
        // one place left, the pair needs two: nothing goes in
        edit.getText().append("\uD83D\uDE00");
        assertEquals("12345678901", edit.getText().toString());
    }

    @Test
    public void engineInputStateOpensFinishesAndAsksToExit() {
        AGMNativeHelper.nativeSetString("inputString", "from engine");
        AGMNativeHelper.nativeSetString("inputState", "1");
        frame();
        assertSame(root, box.getParent());
        assertEquals("from engine", box.getText());
        box.getEditText().setText("typed by the player"); // state 1 opens with max 1024
        assertEquals("typed by the player", box.getText());

        AGMNativeHelper.nativeSetString("inputState", "2");
        frame();
        assertEquals("typed by the player", lastInputString());
        assertNull(box.getParent());

        AGMNativeHelper.nativeSetString("inputState", "3"); // game_type 0 without the SDK exit
        frame();
        assertTrue(Hosts.engineLog().contains("nativeRunScript System_showExitDialog 0\n"));
    }

    @Test
    public void windowDisplayBroadcastPlacesTheBoxAboveTheKeyboard() {
        command("300@keep@0@12");
        box.getEditText().setText("changed");

        displayChanged(600); // keyboard up
        assertTrue(AGMFloateInput.getInstance().isVisibility());
        assertEquals(600 - box.getDisplayHeight(), box.getY(), 0f);

        displayChanged(1080); // keyboard down: closed, original text back
        assertFalse(AGMFloateInput.getInstance().isVisibility());
        assertEquals("keep", lastInputString());
        assertNull(box.getParent());

        command("300@keep@0@12");
        displayChanged(600);
        box.getEditText().setText("confirmed");
        box.getConfirmButton().performClick();
        displayChanged(1080); // the keyboard goes down after the confirm: the edited text stays
        assertEquals("confirmed", lastInputString());
    }

    @Test
    public void networkChangeCachesNetStateAndWifi() {
        network(ConnectivityManager.TYPE_WIFI);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("wifi", cached("netState"));
        assertEquals("true", cached("wifi"));

        network(ConnectivityManager.TYPE_MOBILE);
        command("3969");
        assertEquals("mobile", cached("netState"));
        assertEquals("false", cached("wifi"));
        network(-1);
        command("3969");
        assertEquals("none", cached("netState"));
    }

    @Test
    public void recordingSendsTheClipToTheEngine() throws Exception {
        String before = Hosts.engineLog();
        command("141"); // nothing recorded yet: nothing is sent
        assertEquals(before, Hosts.engineLog());

        File clip = new File(EglsBase.externalFileDir, "temp.amr");
        Files.write(clip.toPath(), new byte[100]);
        command("140");
        assertFalse(clip.exists()); // the last clip is dropped when a new one starts
        // the microphone is Robolectric's recorder: the bytes it would have written
        Files.write(clip.toPath(), "#!AMR\n12".getBytes("US-ASCII"));
        command("141");
        assertTrue(Hosts.engineLog().endsWith("nativeSendRecordData 8\n"));
    }

    @Test
    public void newCameraImageRunsTheOperationCallback() {
        String path = addImage("DCIM/Camera/", "IMG_1.jpg");
        assertTrue(Hosts.engineLog().endsWith(CALLBACK + path + "\n"));
    }

    // (test folders are named after the test: its name must not hold "dcim" or "screenshots")
    @Test
    public void watcherReportsTheNewerOfCameraImageAndScreenCapture() {
        addImage("Download/", "other.png"); // neither DCIM nor a screenshot
        assertTrue(Hosts.engineLog().endsWith(CALLBACK + "null\n"));
        String shot = addImage("Pictures/Screenshots/", "shot.png");
        assertTrue(Hosts.engineLog().endsWith(CALLBACK + shot + "\n"));
        String camera = addImage("DCIM/Camera/", "IMG_2.jpg"); // both: the newer one
        assertTrue(Hosts.engineLog().endsWith(CALLBACK + camera + "\n"));
        String shot2 = addImage("Pictures/截屏/", "shot2.png");
        assertTrue(Hosts.engineLog().endsWith(CALLBACK + shot2 + "\n"));

        String before = Hosts.engineLog();
        notifyImages(); // a change without a new row is not reported
        assertEquals(before, Hosts.engineLog());
        try (Cursor row = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, "_id desc")) {
            row.moveToFirst(); // shot2
            activity.getContentResolver().delete(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, row.getLong(row.getColumnIndexOrThrow(Media._ID))), null, null);
        }
        notifyImages(); // the player deletes an image, then takes a screenshot
        assertEquals(before, Hosts.engineLog());
        String shot3 = addImage("Pictures/Screenshots/", "shot3.png");
        assertTrue(Hosts.engineLog().endsWith(CALLBACK + shot3 + "\n"));
    }

    @Test
    public void batteryBroadcastCachesLevelOrCharging() {
        battery(45, 50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("90", cached("batteryState"));
        battery(45, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("charging", cached("batteryState"));
        battery(45, 0, BatteryManager.BATTERY_STATUS_DISCHARGING); // no scale: unknown
        assertEquals("-1", cached("batteryState"));
    }

    @Test
    public void typedKeysReachTheTypeContentListener() throws Exception {
        // TestActivity shows the typed content in its TextView when it has one: give it one
        // (its listener is where the typed content goes; nothing else shows it)
        TextView shown = new TextView(activity);
        Field tv = TestActivity.class.getDeclaredField("tv");
        tv.setAccessible(true);
        tv.set(activity, shown);

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT);
        assertEquals("A", shown.getText().toString());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B);
        assertEquals("Ab", shown.getText().toString());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
        assertEquals("A", shown.getText().toString());
        AGMHelper.getInstance().dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "é中", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        assertEquals("Aé中", shown.getText().toString());

        // Back is not typed: it is left to the activity
        assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Aé中", shown.getText().toString());
    }

    private void command(String command) {
        AGMHelper.getInstance().onCommand(command);
        Hosts.idle(0);
    }

    /** One engine frame, as the GL thread runs it. */
    private void frame() {
        new DemoRenderer().onDrawFrame(null);
        Hosts.idle(0);
    }

    /** A key as AGM's public key call gets it; answers whether AGM took it. */
    private boolean key(int action, int keyCode) {
        boolean taken = AGMHelper.getInstance().dispatchKeyEvent(new KeyEvent(action, keyCode));
        Hosts.idle(0);
        return taken;
    }

    private void broadcast(Intent intent) {
        activity.getApplicationContext().sendBroadcast(intent);
        Hosts.idle(0);
    }

    /** What EglsBase sends for a 1920x1080 root whose visible part is displayHeight high. */
    private void displayChanged(int displayHeight) {
        Intent intent = new Intent("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("windowRootWidth", 1920);
        intent.putExtra("windowRootHeight", 1080);
        intent.putExtra("windowDisplayWidth", 1920);
        intent.putExtra("windowDisplayHeight", displayHeight);
        broadcast(intent);
    }

    /** Sets the active network: a type of ConnectivityManager, or -1 for none. */
    private void network(int type) {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void battery(int level, int scale, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, scale);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        broadcast(intent);
    }

    /** Adds an image to the media store as a camera or screenshot app would; answers its path. */
    private String addImage(String relativePath, String name) {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Media.RELATIVE_PATH, relativePath);
        values.put(Media.DISPLAY_NAME, name);
        Uri uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
        notifyImages();
        try (Cursor row = resolver.query(uri, new String[]{Media.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    private void notifyImages() {
        activity.getContentResolver().notifyChange(Media.EXTERNAL_CONTENT_URI, null);
        Hosts.idle(0);
    }

    private static String lastInputString() {
        return last("nativeSetInputString ");
    }

    private static String cached(String key) {
        return last("nativeSetString " + key + " ");
    }

    /** The rest of the last engine.log line that starts with the prefix. */
    private static String last(String prefix) {
        String log = Hosts.engineLog();
        int at = log.lastIndexOf("\n" + prefix) + 1;
        return at == 0 ? null : log.substring(at + prefix.length(), log.indexOf('\n', at));
    }
}
