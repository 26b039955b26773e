/*
 * Exercises AGM's notification service, log watcher and screenshot command under Robolectric. The
 * notification test serves one handler over both HTTPS and plain HTTP on loopback and binds
 * AGMGameService. It then rewrites game.prop and user.prop and checks four things: the posted
 * JSON, the logged reply, that only one polling thread runs, and that the thread ends with the
 * service. The watcher test feeds a named pipe and reads the watcher's broadcasts, and the
 * screenshot test captures gallery inserts through the resolver's shadow. Because the work
 * finishes on other threads, the waits idle the main looper in 50 ms steps up to a bound.
 */
package com.norlavex.manager.background;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.norlavex.lib.Hosts;
import com.norlavex.lib.TestActivity;
import com.norlavex.manager.components.AGMBase;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.support.components.EglsBase;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AGM's services (notification polling, log watcher) and the screenshot command. */
@RunWith(RobolectricTestRunner.class)
public class AGMServicesTest {

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS serves both ends
    public void notificationServicePostsPropValuesAndReplyReachesTheClient() throws Exception {
        // Bodies arrive on the server's threads; the blocking queue hands them to the test thread,
        // which waits with a timed poll.
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Both servers share this handler. It records the body and answers with a JSON notify
        // field, which the test later looks for in the AGM log.
        HttpHandler push = exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"notify\":\"hello\"}".getBytes(StandardCharsets.UTF_8);
            // Giving the exact byte count sends the reply with a fixed Content-Length instead of
            // chunked encoding.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        };
        SSLContext tls = tls();
        // Port 0 lets the system pick a free port, which is read back later through getAddress. A
        // backlog of 0 takes the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/push", push);
        server.start();
        // The plain server exists only to catch a request if the http URL below were ever sent.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/push", push);
        plain.start();
        // HttpsURLConnection then uses this context, whose trust store holds the server's own
        // certificate, so the handshake to the local server succeeds.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // create() runs onCreate only. The binder it returns is registered with the
            // application shadow, so binding to AGMGameService connects to this instance.
            ServiceController<AGMGameService> service = Robolectric.buildService(AGMGameService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AGMGameService.class),
                    service.get().onBind(null));
            // The host starts before the prop files are written, so the game.prop that startup
            // released is overwritten next.
            ActivityController<TestActivity> controller = Hosts.start(TestActivity.class);
            // the request carries the signature and the device id: never in clear text
            write("game.prop", "game=armedheroes\nnotifyurl=http://127.0.0.1:" + plain.getAddress().getPort() + "/push\n");
            AGMHelper.getInstance().startNotificationService(controller.get());
            // idle(0) runs only what is already posted to the main thread, so the start call takes
            // effect before the wait.
            Hosts.idle(0);
            // With an http URL, no request is expected within three seconds.
            assertEquals(null, requests.poll(3, TimeUnit.SECONDS));

            // Now pointing at the HTTPS server's port; user.prop supplies the role and a language
            // index.
            write("game.prop", "game=armedheroes\nnotifyurl=https://127.0.0.1:" + server.getAddress().getPort() + "/push\n");
            // The test expects language index 3 to come out as locale zh_TW in the request.
            write("user.prop", "roleId=r42\nlanguage=3\n");

            AGMHelper.getInstance().startNotificationService(controller.get());
            Hosts.idle(0);
            String request = requests.poll(20, TimeUnit.SECONDS); // the first poll; the loop repeats every 10 s
            assertNotNull(request);
            // The body must parse as JSON. Only game, roleId and locale are compared, so other
            // fields may vary.
            JSONObject json = new JSONObject(request);
            assertEquals("armedheroes", json.getString("game"));
            assertEquals("r42", json.getString("roleId"));
            assertEquals("zh_TW", json.getString("locale"));

            // This is the exact log message expected when the server's reply reaches the handler.
            String reply = "AGMHelperHandler -> handleMessage():responseResult = {\"notify\":\"hello\"}";
            // The loop runs up to 100 rounds of 50 ms, roughly five seconds, because the reply
            // comes back on another thread.
            for (int i = 0; i < 100 && !agmLog().contains(reply); i++) {
                Hosts.idle(50);
            }
            assertTrue(agmLog(), agmLog().contains(reply));
            AGMHelper.getInstance().startNotificationService(controller.get()); // asked again: still one poller
            Hosts.idle(0);
            // awaitPollers counts threads by their stack frames, so a second poller started by the
            // repeated call would give 2 and fail.
            awaitPollers(1);

            // Destroying the activity is expected to unbind, leaving no bound connection and
            // exactly one unbound one.
            controller.pause().stop().destroy();
            assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
            assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
            service.destroy(); // its last client gone, the system ends the service
            // With the service destroyed, the polling thread must exit; the wait allows about five
            // seconds for it.
            awaitPollers(0);
        } finally {
            // A delay of 0 closes the servers at once, and the finally block runs this even when
            // an assertion above failed.
            server.stop(0);
            plain.stop(0);
        }
    }

    @Test
    public void logWatcherBroadcastsColouredLinesOfThisProcessAndCleans() throws Exception {
        ShadowProcess.setPid(4242); // Robolectric's pid is 0, which any timestamp contains
        // Robolectric delivers broadcasts on the main looper, which runs only while idling, so a
        // plain list is enough here.
        List<String> logs = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logs.add(intent.getStringExtra("currentLog"));
            }
        }, new IntentFilter(AGMBase.ACTION_RECEIVER_WATCHER_LOG), Context.RECEIVER_NOT_EXPORTED);

        // logcat keeps printing on a device: the stand-in reads a pipe that this test writes
        File logcat = new File(System.getenv("LOGCAT_FILE"));
        // Any file left at the path is removed first, because mkfifo fails when the path exists.
        logcat.delete();
        // The test depends on the mkfifo command and on LOGCAT_FILE being set in the environment;
        // mkfifo must exit with 0.
        assertEquals(0, new ProcessBuilder("mkfifo", logcat.getPath()).start().waitFor());
        // Opening the pipe read-write does not block waiting for a reader. It also keeps a writer
        // open, so the reader never sees end of file between writes.
        try (RandomAccessFile pipe = new RandomAccessFile(logcat, "rw")) {
            // startCommand passes flags 0 and start id 1. The service is expected to read the pipe
            // in the background from here on.
            Robolectric.buildService(AGMWatcherService.class).create().startCommand(0, 1);
            // The three lines are two from pid 4242 and one from pid 1234. The 1234 line must be
            // filtered out, and the double space in the E message must survive.
            pipe.write(("01-02 10:00:00.123  4242  4250 D AGMTest : hello world\n"
                    + "01-02 10:00:00.124  1234  1240 I Other   : not ours\n"
                    + "01-02 10:00:00.125  4242  4251 E LongTagName: boom  failed\n").getBytes(StandardCharsets.UTF_8));
            // Each level gets its own font colour and a [level] prefix, and every entry ends with
            // <br>.
            String d = "<font color='#0066cc'>[D]hello world</font><br>";
            String e = "<font color='#ff0000'>[E]boom  failed</font><br>";
            // Each broadcast carries all text gathered so far, which is why the second one holds
            // both entries.
            awaitLogs(logs, 2);
            assertEquals(d, logs.get(0));
            assertEquals(d + e, logs.get(1));

            AGMWatcherService.isStartClean = true; // served when the next line is read
            // The broadcast for this line is expected to be empty: the flag clears the gathered
            // text, and this line does not appear either.
            pipe.write("01-02 10:00:01.000  4242  4250 D AGMTest : after clean\n".getBytes(StandardCharsets.UTF_8));
            awaitLogs(logs, 3);
            assertEquals("", logs.get(2));

            StringBuilder lines = new StringBuilder(); // 30 long lines: far more than a broadcast may carry
            for (int i = 0; i < 30; i++) {
                // Each entry is over 5,000 characters with its tags, so 30 of them pass 150,000,
                // well above the 100,000 cap checked below.
                lines.append("01-02 10:00:02.000  4242  4250 I AGMTest : ").append(i).append("x".repeat(5000)).append('\n');
            }
            pipe.write(lines.toString().getBytes(StandardCharsets.UTF_8));
            // 33 broadcasts are expected: the 3 earlier ones plus one for each of the 30 lines.
            awaitLogs(logs, 33);
            String last = logs.get(32);
            assertTrue(last.length() <= 100000);
            assertTrue(last.startsWith("<font color='#009900'>[I]"));
            assertTrue(last.endsWith("[I]29" + "x".repeat(5000) + "</font><br>"));
        } finally {
            // The pipe is removed even when an assertion fails, so a later run can create it
            // again.
            logcat.delete();
        }
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void screenshotCommandSavesPngToGalleryAndMissingFileSavesNothing() throws Exception {
        ActivityController<TestActivity> controller = Hosts.start(TestActivity.class);
        // A 6 by 4 PNG is written into the game folder, under the name the command below passes.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", new File(EglsBase.externalFileDir, "shot.png"));
        // Robolectric has no media provider: its resolver records inserts and hands out the stream given for a row
        ShadowContentResolver gallery = shadowOf(controller.get().getContentResolver());
        // The resolver's shadow pre-increments this id, so the first insert returns row 1, the uri
        // the stream is registered for.
        gallery.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Bytes written for that row land in this buffer, so the saved image can be decoded back
        // and measured.
        gallery.registerOutputStream(Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "1"), image);

        AGMHelper.getInstance().onCommand("1029@shot.png");
        Hosts.idle(0);
        assertEquals(1, gallery.getInsertStatements().size());
        assertEquals(Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(0).getUri());
        // ImageIO detects the format from the bytes, so comparing the 6 by 4 size works whatever
        // encoding was written.
        assertEquals("image/jpeg", gallery.getInsertStatements().get(0).getContentValues().getAsString(Media.MIME_TYPE));
        BufferedImage saved = ImageIO.read(new ByteArrayInputStream(image.toByteArray()));
        assertEquals(6, saved.getWidth());
        assertEquals(4, saved.getHeight());
        // Setting IS_PENDING back to 0 in the first update is how a MediaStore row is marked
        // finished.
        assertEquals(Integer.valueOf(0), gallery.getUpdateStatements().get(0).getContentValues().getAsInteger(Media.IS_PENDING));
        assertFalse(new File(EglsBase.externalFileDir, "tmp_ScreenShot.jpg").exists()); // the copy is in the gallery
        assertFalse(agmLog().contains("保存截图失败"));

        // This is set only after the first command, so it affects just the missing file.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from a missing file
        AGMHelper.getInstance().onCommand("1029@missing.png");
        Hosts.idle(0);
        // The count stays at one insert: the missing file adds no gallery row and is expected to
        // log the failure text instead.
        assertEquals(1, gallery.getInsertStatements().size());
        assertTrue(agmLog().contains("保存截图失败"));
        controller.pause().stop().destroy(); // the game closes; a later start in this process opens it again
    }

    /** TLS for 127.0.0.1 with a certificate that keytool makes, trusted by this side alone. */
    private static SSLContext tls() throws Exception {
        // A fresh temporary directory on each run means keytool never finds an existing alias in
        // the store.
        File store = new File(Files.createTempDirectory("tls").toFile(), "notify.p12");
        char[] password = "changeit".toCharArray();
        // keytool from the running JDK makes an RSA key pair and a self-signed certificate whose
        // subject and IP SAN name the loopback IP, so the host-name check passes.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keyalg", "RSA", "-alias", "notify",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1").inheritIO().start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        // The same store feeds both the key managers and the trust managers, so this context
        // presents the certificate as server and accepts it as client.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the provider use its default.
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /**
     * Overwrites the named file in the game folder as UTF-8, creating it if absent.
     */
    private static void write(String name, String text) throws Exception {
        Files.write(new File(EglsBase.externalFileDir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits until this many threads poll for the notification service. */
    private static void awaitPollers(long count) {
        // Starting at -1 makes the loop run at least once, even when the count wanted is 0.
        long pollers = -1;
        for (int i = 0; i < 100 && pollers != count; i++) {
            Hosts.idle(50);
            // A thread counts as a poller while any of its frames belongs to a class nested in
            // AGMGameServiceHandler, whose name begins with the handler's name and "$".
            pollers = Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                    .anyMatch(f -> f.getClassName().startsWith(AGMGameService.AGMGameServiceHandler.class.getName() + "$"))).count();
        }
        // Fails with the last count seen once about five seconds of waiting run out.
        assertEquals(count, pollers);
    }

    private static void awaitLogs(List<String> logs, int count) {
        // The loop runs up to 200 rounds of 50 ms, about ten seconds, and stops early once enough
        // broadcasts have arrived.
        for (int i = 0; i < 200 && logs.size() < count; i++) {
            Hosts.idle(50);
        }
        // The list serves as the failure message, and an exact count also catches extra
        // broadcasts.
        assertEquals(logs.toString(), count, logs.size());
    }

    private static String agmLog() {
        StringBuilder sb = new StringBuilder();
        // Every message logged under tag AGM is joined one per line, so a contains check can match
        // a whole message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AGM")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** SDK 35's MediaStore.insertImage decodes from a file descriptor, which Robolectric cannot: read it as a stream. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source src) throws IOException {
            // The file-descriptor decode becomes Robolectric's stream decode: it reads the same
            // descriptor through a FileInputStream with an 8 KB buffer.
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }
}
