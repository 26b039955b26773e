package com.norlavex.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.norlavex.manager.components.AGMFloateInput;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.components.EglsBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** Starts a host activity in Robolectric as a user would, and reads what the engine stand-in got. */
public final class Hosts {

    private Hosts() {
    }

    /** Builds the activity, grants each permission it asks for and waits for its start work. */
    public static <T extends Activity> ActivityController<T> start(Class<T> activityClass) {
        // the device: storage mounted, no Google advertising-id service (Facebook asks for it)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // a new start is a new process: no engine loaded, no singletons left by an earlier start
        AGMNativeHelper.setLoaded(false);
        try {
            for (Class<?> c : new Class<?>[]{AGMHelper.class, AGMFloateInput.class}) {
                Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        grantAsked(controller.get());
        long end = System.currentTimeMillis() + 30000;
        while (!AGMNativeHelper.isLoaded() && System.currentTimeMillis() < end) {
            idle(50);
        }
        idle(100);
        return controller;
    }

    /** Grants every permission request the activity makes, one after another. */
    public static void grantAsked(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest handled = null;
        ShadowActivity.PermissionsRequest request;
        while ((request = shadow.getLastRequestedPermission()) != null && request != handled) {
            handled = request;
            System.out.println("GRANT " + Arrays.toString(request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            idle(0);
        }
    }

    /** Runs what is posted to the main thread, after giving worker threads the time given. */
    public static void idle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String engineLog() {
        try {
            File log = new File(EglsBase.externalFileDir, "engine.log");
            return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
