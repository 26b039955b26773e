/*
 * Tests drive each sharing, sign-in and payment channel through AGSManager under Robolectric, the
 * way the game and platform call it. Callbacks are recording proxies that append the method name
 * and arguments to one shared log, and assertions compare that log as a string. Setup clears every
 * helper singleton and then initialises the base SDK, the platform and the AGS callbacks, in that
 * order. Outgoing activity starts are captured from the shadow activity and answered through
 * onActivityResult, onNewIntent, broadcasts or entry activities. A local HttpServer, reached
 * through the http proxy properties, a system property or a custom https handler, answers network
 * calls and queues what it received.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.*;
import android.view.View;

import com.dorvito.armedheroes.google.MainActivity;
import com.facebook.*;
import com.facebook.internal.NativeProtocol;
import com.norlavex.ags.R;
import com.norlavex.lib.Hosts;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.socialization.facebook.*;
import com.norlavex.socialization.interfaces.*;
import com.norlavex.socialization.mycard.*;
import com.norlavex.socialization.naver.NaverHelper;
import com.norlavex.socialization.onestore.*;
import com.norlavex.socialization.performance.AGSShareActivity;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.wechat.*;
import com.norlavex.support.components.EglsBase;
import com.onestore.extern.iap.IInAppPurchaseService;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.twitter.OnTwitterPostListener;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.*;
import java.lang.reflect.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The AGS channels through AGSManager as the game and platform call it. Notify hosts are fixed: a JVM proxy reroutes them. */
@RunWith(RobolectricTestRunner.class)
public class AGSManagerTest {

    /**
     * Link used by the share tests; LINE expects it URL-encoded inside the text, and Weibo expects
     * it appended to the text after a space.
     */
    private static final String LINK = "https://game.example/x";
    /**
     * Filled by the recording proxies, which SDK and server threads can call while the test thread
     * reads it, so a copy-on-write list is used.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Each entry is written by the HttpServer handler thread as "METHOD host/path?query body", so
     * tests take entries with poll, with or without a timeout.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    /**
     * At most one server runs per test, whether started by server(...) or by the Graph test;
     * stop() shuts it down.
     */
    private HttpServer server;
    private Activity activity;

    /**
     * Each helper singleton is cleared first, so getInstance builds a new one from the current
     * activity and metadata rather than reusing a helper made in an earlier test.
     */
    @Before
    public void host() throws Exception {
        // Each space-separated entry is "subpackage.Class" under the socialization package; a
        // class without a static "instance" field makes setup throw and the test fail.
        for (String c : ("components.AGSHelper facebook.FacebookHelper wechat.WeChatHelper tencent.TencentHelper sina.WeiBoHelper "
                + "line.LINEHelper twitter.TwitterHelper naver.NaverHelper mycard.MyCardHelper onestore.OneStoreHelperV5").split(" ")) {
            Field f = Class.forName("com.norlavex.socialization." + c).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null); // process singletons
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // on install
        // Binding to the advertising-identifier service action is made to fail, so nothing ever
        // binds to it during these tests.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Most tests use this plain Activity; some replace it with the game's MainActivity when
        // the helpers need that host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EglsBase.init(activity, 1, null); // as AGMHelper does for the game
        AGPManager.initSDK(activity, "1.0", (code, msg) -> { }); // the platform's init
        // Both callbacks log into the shared log, which is where entries such as "onShare[3, 0, ]"
        // and "onDataSubmit[0, eglsOrderId=F1]" come from.
        AGSManager.setOnAGSShareCallback(rec(OnAGSShareCallback.class));
        AGSHelper.onAGSDataSubmitCallback = rec(OnAGSDataSubmitCallback.class);
    }

    @After
    public void stop() {
        // Without a proxy host, HTTP connections go direct again, so a later test is not routed to
        // this test's stopped server.
        System.clearProperty("http.proxyHost");
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Returns a proxy of the given interface that records every call as the method name plus the
     * argument list, such as "onShare[4, 1, ]" for (4, 1, "") or just "onSuccess" with no
     * arguments. It always returns null, so it suits methods returning void or objects; a
     * primitive return type would throw NullPointerException when unboxing.
     */
    @SuppressWarnings("unchecked")
    private <T> T rec(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> log.add(m.getName() + (a == null ? "" : Arrays.asList(a))) ? null : null);
    }

    /**
     * Registers a minimal package so the helpers see that app as installed; the PackageInfo is
     * returned so a caller can add details, such as WeChat's signature.
     */
    private static PackageInfo install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Metadata of this app's own package; tests remove or put keys in it before calling initSDK so
     * the helpers read the changed values.
     */
    private static Bundle meta() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
    }

    /**
     * Checks once, then up to 200 more times, each after Hosts.idle(50), and fails the assertion
     * if the condition never holds; conditions with side effects, such as taking the next started
     * activity, run at most 201 times.
     */
    private static void waitFor(BooleanSupplier done) {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            Hosts.idle(50);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /**
     * Writes a 20 by 20 PNG into the files directory and returns its path; repeated calls
     * overwrite the same file.
     */
    private String image() throws Exception {
        File file = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * A one-element array holds the result because the lambda can't assign a local; taking the
     * next started activity removes it from the shadow's queue, so each call returns a different
     * start, and polling covers starts posted from other threads.
     */
    private IntentForResult next() {
        IntentForResult[] next = new IntentForResult[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    /**
     * Also removes a start from the queue if one is there, so call it only where nothing should
     * have been started.
     */
    private boolean nothingStarted() {
        return shadowOf(activity).getNextStartedActivityForResult() == null;
    }

    /**
     * Builds "requestCode extra..." from the next start, for example "765 hello" for Weibo's
     * request code and text; an extra that is absent prints as "null".
     */
    private String sent(String... extras) {
        IntentForResult next = next();
        StringBuilder s = new StringBuilder().append(next.requestCode);
        for (String key : extras) {
            s.append(' ').append(next.intent.getExtras().get(key));
        }
        return s.toString();
    }

    /**
     * Clicks, then idles the main looper so posted work runs before the latest toast is read.
     */
    private static String toastOf(View button) {
        button.performClick();
        Hosts.idle(0);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The share screen is built from the captured intent, so it sees the title, text, image and
     * link extras AGSManager put there.
     */
    private AGSShareActivity openShare(String image, String link) {
        AGSManager.openShare(activity, "Title", "Text", image, link);
        return Robolectric.buildActivity(AGSShareActivity.class, next().intent).setup().get();
    }

    /**
     * Four rounds each remove more metadata keys, pick a pay channel, initialise again and record
     * the nine readiness flags in the order of the closing comment. Round one has everything and
     * MyCard as channel, so only OneStore reads 0; round two keeps only LINE and OneStore; from
     * round three on only LINE stays ready, whichever pay channel is picked.
     */
    @Test
    public void initSdkReadinessFromMetaData() {
        MainActivity game = Hosts.start(MainActivity.class).get();
        AGSHelper h = AGSHelper.getInstance();
        BooleanSupplier[] ready = {h.getWeChatHelper()::isReady, h.getTencentHelper()::isReady, h.getWeiBoHelper()::isReady,
                h.getFacebookHelper()::isReady, h.getLINEHelper()::isReady, h.getTwitterHelper()::isReady,
                h.getNaverHelper()::isReady, h.getMyCardHelper()::isReady, h.getOneStoreHelper()::isReady};
        // Removals add up: round two still lacks the keys removed in round one. The first entry
        // removes no real key, so round one uses the full metadata.
        String[] removed = {"", "wx_secret qq_app_id wb_app_key com.facebook.sdk.ApplicationId twitter_app_secret naver_cafe_id",
                "wx_app_id twitter_app_key naver_login_client_secret EGLS_SERVER_TYPE", "naver_login_client_id"};
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < removed.length; i++) {
            for (String key : removed[i].split(" ")) {
                meta().remove(key);
            }
            // Gives 1, 0, 1, 0 for rounds one to four.
            meta().putInt("EGLS_PAY_CHANNEL", (i + 1) % 2); // 1 MyCard, 0 OneStore
            AGSManager.initSDK(game);
            for (BooleanSupplier r : ready) {
                s.append(r.getAsBoolean() ? 1 : 0);
            }
            s.append(' ');
        }
        // WeChat QQ Weibo Facebook LINE Twitter Naver MyCard OneStore
        assertEquals("111111110 000010001 000010000 000010000 ", s.toString());
    }

    /**
     * Removing Twitter's key makes it not ready, and the third visibility flag switches Weibo off;
     * the seven flags follow the seven button ids below.
     */
    @Test
    public void openSharePickerShowsOnReadyChannelsPreviewSaveClose() throws Exception {
        activity = Hosts.start(MainActivity.class).get();
        meta().remove("twitter_app_key");
        AGSManager.initSDK(activity);
        AGSManager.setVisibleShareChannel(true, true, false, true, true, true, true);
        AGSShareActivity share = openShare(image(), "null");
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.ibWXShare, R.id.ibQQShare, R.id.ibWBShare, R.id.ibFBShare, R.id.ibLNShare, R.id.ibTWShare, R.id.ibNVShare}) {
            shown.append(share.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        assertEquals("1101101", shown.toString()); // Weibo switched off, Twitter not ready
        assertEquals(View.VISIBLE, share.findViewById(R.id.imgOverView).getVisibility()); // the preview

        // Saving runs off the main thread, so the first toast is waited for; a second click on the
        // same image gives the already-saved toast right away.
        share.findViewById(R.id.ibSave).performClick();
        waitFor(() -> "Image saved to the gallery.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The image has already been saved.", toastOf(share.findViewById(R.id.ibSave)));
        share.findViewById(R.id.ibClose).performClick();
        assertTrue(share.isFinishing());
    }

    /**
     * None of the apps are installed at first, so each channel answers with a toast; WeChat first
     * opens a dialog whose moments button shows it.
     */
    @Test
    public void pickerMissingAppsToastAndQQShareComesBackAsOnShare3() throws Exception {
        String image = image();
        AGSShareActivity share = openShare(image, null);
        share.findViewById(R.id.ibWXShare).performClick();
        View moments = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_egls_wx_pyq);
        assertEquals("WeChat is not installed.", toastOf(moments));
        assertEquals("Weibo is not installed.", toastOf(share.findViewById(R.id.ibWBShare)));
        assertEquals("LINE is not installed.", toastOf(share.findViewById(R.id.ibLNShare)));

        // With QQ installed, the share starts QQ with the local image path; its answer ret 0
        // becomes onShare[3, 0, ]. The error code and message delivered under request code 10103
        // become onShare[3, 2, bad].
        install("com.tencent.mobileqq");
        share.findViewById(R.id.ibQQShare).performClick();
        IntentForResult qq = next();
        assertEquals(image, qq.intent.getStringExtra("imageLocalUrl"));
        shadowOf(share).receiveResult(qq.intent, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
        AGSManager.onActivityResult(10103, Activity.RESULT_OK, new Intent().putExtra("key_error_code", -5).putExtra("key_error_msg", "bad"));
        assertEquals("[onShare[3, 0, ], onShare[3, 2, bad]]", log.toString());
    }

    /** WeChat answers as its SDK sends (to <package>.wxapi.WXEntryActivity). */
    private void weChatAnswers(BaseResp resp) {
        // The answer is serialised into a bundle and sent to this package as WeChat's SDK would.
        // The started intent gets the token extra the entry activity expects, then the entry
        // activity is created so it reads the answer and dispatches it to the helper.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(activity, args);
        Robolectric.buildActivity(WeChatEntryActivity.class, next().intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token")).create();
    }

    @Test
    public void weChatShareAndLoginAnswersReachCallbacks() throws Exception {
        // The SDK's expected WeChat certificate is read by reflection and installed on the fake
        // WeChat package, so the SDK's signature check passes and requests are sent.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true); // the SDK checks WeChat's certificate
        install("com.tencent.mm").signatures = new Signature[]{new Signature((String) signature.get(null))};
        WeChatHelper weChat = AGSManager.getWeChatHelper();

        // The last argument true sends to the timeline scene; with no image or link the message is
        // a text object.
        weChat.requestShare(activity, "Title", "hello", null, null, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req(next().intent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        weChatAnswers(new SendMessageToWX.Resp());
        assertEquals("[onShare[1, 0, ]]", log.toString());
        // The image path does not exist, so the share falls back to a thumbnail and still attaches
        // thumbData.
        weChat.requestShare(activity, "Title", "page", "/missing.png", LINK, false); // no image: the app icon is the thumbnail
        req = new SendMessageToWX.Req(next().intent.getExtras());
        assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);
        // With its own callback the answer goes to that callback only, so the log gains onSuccess
        // and no second onShare.
        weChat.requestShare(activity, "Title", "own", null, null, false, rec(WeChatHelper.WeChatShareCallback.class));
        next();
        weChatAnswers(new SendMessageToWX.Resp());
        assertEquals("[onShare[1, 0, ], onSuccess]", log.toString()); // the caller's own callback answers

        log.clear();
        // Login asks for the user-info scope, and the answer's code reaches the sign-in callback
        // as onSuccess[CODE1].
        weChat.requestLogin(activity, rec(WeChatHelper.WeChatSignInCallback.class));
        assertEquals("snsapi_userinfo", new SendAuth.Req(next().intent.getExtras()).scope);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "CODE1";
        weChatAnswers(auth);
        assertEquals("[onSuccess[CODE1]]", log.toString());
        // fixed internet hosts: offline, both answer empty
        weChat.requestAccessToken("CODE1", rec(WeChatHelper.RequestAccessTokenCallback.class));
        weChat.requestUserInfo("token", "openid", rec(WeChatHelper.RequestUserInfoCallback.class));
        waitFor(() -> log.size() == 3);
        assertTrue(log.toString(), log.containsAll(Arrays.asList("onResponse[null, null]", "onResponse[, -1, ]")));
    }

    /** Logs "METHOD host/path?query body", answers first, then rest; REFUSE: refused, AGAIN: 500 once. */
    private int server(String first, String rest) throws IOException {
        // Port 0 picks a free port. The answer is "refused" when the query holds REFUSE, nothing
        // (status 500, no body) the first time a query holding AGAIN arrives, "first" for the
        // first request and "rest" after it. For example, AGAIN then the same query again gives
        // 500 then "rest"; seen is checked before the query is added.
        List<String> seen = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String query = exchange.getRequestURI().getRawQuery();
            String answer = query.contains("REFUSE") ? "refused" : query.contains("AGAIN") && !seen.contains(query) ? null
                    : seen.isEmpty() ? first : rest;
            seen.add(query);
            // The Host header is recorded so requests reaching this server through the proxy still
            // show the host they were sent for.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                    + exchange.getRequestURI().getPath() + "?" + query + " " + body);
            exchange.sendResponseHeaders(answer == null ? 500 : 200, answer == null ? -1 : answer.length());
            exchange.getResponseBody().write(answer == null ? new byte[0] : answer.getBytes());
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * The tencent.api.base property points the helper's user-info request at the local server,
     * whose first answer holds the nickname and whose later answers are not JSON.
     */
    @Test
    public void qqLoginFetchesUserInfoFromServer() throws Exception {
        System.setProperty("tencent.api.base", "http://127.0.0.1:" + server("{\"nickname\":\"Neo\"}", "no json"));
        install("com.tencent.mobileqq");
        TencentHelper.TencentSignInCallback callback = rec(TencentHelper.TencentSignInCallback.class);
        AGSManager.getTencentHelper().requestLogin(activity, false, callback);
        // QQ login starts with request code 11101 and the app id from the metadata; its answer
        // brings the access token and openid, and the helper then fetches the user info to build
        // onSuccess.
        assertEquals("11101 100000000", sent("app_id"));
        AGSManager.onActivityResult(11101, Activity.RESULT_OK, new Intent()
                .putExtra("key_response", "{\"access_token\":\"tok\",\"expires_in\":\"3600\",\"openid\":\"oid\"}"));
        waitFor(() -> log.size() == 1);
        assertEquals("onSuccess[oid, tok, Neo]", log.get(0));
        assertTrue(requests.poll().contains("/user/get_user_info?access_token=tok&oauth_consumer_key=100000000&openid=oid"));

        // The session from the first login is still valid, so no activity is started and only the
        // user info is fetched; the second answer is not JSON, giving onError.
        AGSManager.getTencentHelper().requestLogin(activity, false, callback); // session valid: user info again
        waitFor(() -> log.size() == 2);
        assertEquals("onError", log.get(1)); // not JSON
    }

    /**
     * Weibo starts with request code 765. Error codes 0, 1 and 2 delivered through onNewIntent
     * become onShare[2, code, ...], and only code 2 carries the error text.
     */
    @Test
    public void weiboShareAnswerThroughOnNewIntent() {
        install("com.sina.weibo");
        AGSManager.getWeiBoHelper().requestShare(activity, "Title", "hello", null, null);
        assertEquals("765 hello", sent("_weibo_message_text"));
        for (int code = 0; code <= 2; code++) {
            AGSManager.onNewIntent(new Intent().putExtra("_weibo_resp_errcode", code).putExtra("_weibo_resp_errstr", "bad"));
        }
        assertEquals("[onShare[2, 0, ], onShare[2, 1, ], onShare[2, 2, bad]]", log.toString());
        AGSManager.getWeiBoHelper().requestShare(activity, "Title", "hello", null, LINK);
        assertEquals("765 hello " + LINK, sent("_weibo_message_text")); // the link goes with the text
    }

    /**
     * Takes the next start and checks that it opens Facebook's own dialog activity.
     */
    private IntentForResult facebookDialog() {
        IntentForResult dialog = next();
        assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());
        return dialog;
    }

    /** Facebook's dialog answers, as FacebookActivity would. */
    private void facebookAnswers(Bundle results, FacebookException error) {
        // A result with an error goes back as RESULT_CANCELED, without one as RESULT_OK, both
        // built the way Facebook's protocol encodes them.
        IntentForResult dialog = facebookDialog();
        AGSManager.onActivityResult(dialog.requestCode, error == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog.intent, results, error));
    }

    /**
     * From the share screen Facebook runs inside FacebookPortraitActivity, which opens the dialog;
     * a cancelled answer becomes onShare[4, 1, ] and the portrait activity finishes.
     */
    @Test
    public void facebookShareFromPickerCancelledIsOnShare4_1() {
        install("com.facebook.katana");
        openShare(null, LINK).findViewById(R.id.ibFBShare).performClick();
        FacebookPortraitActivity portrait = Robolectric.buildActivity(FacebookPortraitActivity.class, next().intent).setup().get();
        IntentForResult dialog = facebookDialog();
        shadowOf(portrait).receiveResult(dialog.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new FacebookOperationCanceledException()));
        assertEquals("[onShare[4, 1, ]]", log.toString());
        assertTrue(portrait.isFinishing());
    }

    @Test
    public void facebookShareKindAndError() throws Exception {
        install("com.facebook.katana");
        String image = image();
        AGSManager.getFacebookHelper().requestShare(activity, "Title", "Text", image, null); // photos need the Facebook app
        assertTrue(nothingStarted());
        // With a link the dialog opens, and its error message "boom" comes back as onShare[4, 2,
        // boom].
        AGSManager.getFacebookHelper().requestShare(activity, "Title", "Text", image, LINK);
        facebookAnswers(null, new FacebookException("boom"));
        assertEquals("[onShare[4, 2, boom]]", log.toString());
    }

    /**
     * Without a token the friends request answers nothing, which the later log checks show. Login
     * carries isNeedLogout and runs inside FacebookSignInActivity. Its answer is a login result
     * built by reflection from a token for user 42, which gives onSuccess with an empty name and
     * the user's picture URL.
     */
    @Test
    public void facebookLoginFriendsInvitationPermissionAppEvents() throws Exception {
        OnAGSResponseCallback friends = rec(OnAGSResponseCallback.class);
        AGSManager.getFacebookUserFriends(activity, friends); // no token: nothing
        AGSManager.getFacebookHelper().requestLogin(activity, true, rec(FacebookHelper.FacebookSignInCallback.class));
        Intent start = next().intent;
        assertTrue(start.getBooleanExtra("isNeedLogout", false));
        FacebookSignInActivity signIn = Robolectric.buildActivity(FacebookSignInActivity.class, start).setup().get();
        IntentForResult login = facebookDialog();
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult",
                Class.forName("com.facebook.login.LoginClient$Request"), AccessToken.class);
        tokenResult.setAccessible(true);
        AccessToken token = new AccessToken("tok", "1234567890", "42", List.of("public_profile"), null, null, null, null);
        shadowOf(signIn).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, null, token)));
        assertEquals("[onSuccess[42, , http://graph.facebook.com/42/picture?type=large]]", log.toString());
        assertNotNull(AGSManager.getFacebookUser()); // the profile is not fetched yet

        // With a token but no network the Graph lookup fails, and the friends callback gets code 0
        // with a null list.
        AGSManager.getFacebookUserFriends(activity, friends);
        waitFor(() -> log.size() == 2);
        assertEquals("onResponse[0, null]", log.get(1)); // offline: the Graph lookup fails
        // The invitation answer names recipients 7 and 8 as to[0] and to[1]; each lookup fails
        // offline, so the callback gets an empty list.
        AGSManager.getFacebookHelper().requestGameInvitation(activity, "Join", "Come and play", friends);
        Bundle results = new Bundle();
        results.putString("to[0]", "7");
        results.putString("to[1]", "8");
        facebookAnswers(results, null);
        waitFor(() -> log.size() == 3);
        assertEquals("onResponse[0, []]", log.get(2)); // both recipient lookups failed offline

        // The permission request's dialog carries a login request whose permission list is read by
        // reflection.
        AGSManager.getFacebookHelper().requestPermission(activity, "user_friends");
        Object request = facebookDialog().intent.getExtras().get("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        assertEquals("[user_friends]", permissions.invoke(request).toString());
        // With debug on and app-event logging enabled, activateApp writes the activate event to
        // the log, which the test waits for.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AGSManager.getFacebookHelper().activateApp(activity);
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("fb_mobile_activate_app")));
    }

    /**
     * Read by the https handler on the SDK's threads, hence volatile; 0 means Graph requests fail
     * as unknown hosts.
     */
    private static volatile int graphPort; // while set, Facebook's Graph requests go to this local port

    /**
     * A URL stream handler factory can be installed only once per JVM, so a system property marks
     * that it is done and the lock on URL.class keeps two tests from racing. Only https is
     * handled; returning null for other protocols keeps the default handlers.
     */
    @Test
    public void facebookFriendsErrorAfterAListDeliversNull() throws Exception {
        synchronized (URL.class) {
            if (System.getProperty("graph.handler") == null) { // once a JVM; other https hosts stay offline
                System.setProperty("graph.handler", "set");
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        // Every https host but graph.* fails as unknown, and Graph hosts fail too
                        // while graphPort is 0.
                        if (graphPort == 0 || !u.getHost().startsWith("graph.")) {
                            throw new UnknownHostException(u.getHost());
                        }
                        // a GET as Android sends it (the JDK's own turns chunked mode into a body)
                        HttpURLConnection local = (HttpURLConnection) new URL("http", "127.0.0.1", graphPort, u.getFile()).openConnection();
                        return new HttpURLConnection(u) {
                            public void connect() {
                            }
                            public void disconnect() {
                                local.disconnect();
                            }
                            public boolean usingProxy() {
                                return false;
                            }
                            public int getResponseCode() throws IOException {
                                return local.getResponseCode();
                            }
                            public InputStream getInputStream() throws IOException {
                                return local.getInputStream();
                            }
                        };
                    }
                });
            }
        }
        // The first friends call gets a list with one friend, the second an error; requests to
        // other paths get "{}".
        Queue<String> answers = new ConcurrentLinkedQueue<>(List.of("{\"data\":[{\"id\":\"7\",\"name\":\"Ann\"}]}",
                "{\"error\":{\"message\":\"boom\",\"code\":1}}"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String answer = exchange.getRequestURI().getPath().endsWith("/42/friends") ? answers.poll() : "{}";
            exchange.sendResponseHeaders(200, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        server.start();
        graphPort = server.getAddress().getPort();
        try {
            AGSManager.getFacebookHelper().setAccessToken(new AccessToken("tok", "1234567890", "42", List.of("public_profile"), null, null, null, null));
            OnAGSResponseCallback friends = rec(OnAGSResponseCallback.class);
            AGSManager.getFacebookUserFriends(activity, friends);
            waitFor(() -> log.size() == 1);
            // The friend is logged through its default toString, so only the class name and "@"
            // are checked.
            assertTrue(log.get(0), log.get(0).startsWith("onResponse[0, [" + FacebookUserFriend.class.getName() + "@"));
            AGSManager.getFacebookUserFriends(activity, friends);
            waitFor(() -> log.size() == 2);
            assertEquals("onResponse[0, null]", log.get(1));
        } finally {
            // Reset so later tests send no Graph requests to this server.
            graphPort = 0;
        }
    }

    @Test
    public void lineShareOpensLineUrls() throws Exception {
        install("jp.naver.line.android");
        AGSManager.getLINEHelper().requestShare(activity, "Title", "hi there", null, null);
        assertEquals("line://msg/text/hi+there", next().intent.getDataString());
        String image = image();
        AGSManager.getLINEHelper().requestShare(activity, "Title", "hi", image, null);
        assertEquals("line://msg/image/" + image, next().intent.getDataString());
        AGSManager.getLINEHelper().requestShare(activity, "Title", "hi", image, LINK);
        assertEquals("line://msg/image/" + image, next().intent.getDataString());
        AGSManager.getLINEHelper().requestShare(activity, "Title", "hi", null, LINK);
        assertEquals("line://msg/text/hi+https%3A%2F%2Fgame.example%2Fx", next().intent.getDataString());
        assertEquals("[onShare[5, 0, ], onShare[5, 0, ], onShare[5, 0, ], onShare[5, 0, ]]", log.toString());
    }

    /**
     * Request code -1 shows Twitter was started without a result code; the app key and text go as
     * extras. Post results come back as broadcasts, which need the looper idled, and a missing
     * error extra logs as null.
     */
    @Test
    public void twitterShareAndAnswer() {
        install("com.twitter.android");
        AGSHelper.getInstance().getTwitterHelper().requestShare(activity, "Title", "hello", null, null);
        assertEquals("-1 twitterkey hello", sent("appKey", "text"));
        activity.sendBroadcast(new Intent("com.twitter.action.POST_RESULT").putExtra("state", 0));
        activity.sendBroadcast(new Intent("com.twitter.action.POST_RESULT").putExtra("state", 1).putExtra("error", "no"));
        Hosts.idle(0);
        assertEquals("[onShare[7, 0, null], onShare[7, 1, no]]", log.toString());
        AGSHelper.getInstance().getTwitterHelper().requestShare(activity, "Title", "hello", null, LINK);
        // A link with no image starts nothing.
        assertTrue(nothingStarted()); // a link without an image sends nothing
        // With its own listener the request carries the text, and the result goes to that listener
        // as onPost instead of onShare.
        AGSHelper.getInstance().getTwitterHelper().requestShare(activity, "Title", "own", null, null, rec(OnTwitterPostListener.class));
        assertEquals("-1 own", sent("text"));
        activity.sendBroadcast(new Intent("com.twitter.action.POST_RESULT").putExtra("state", 0));
        Hosts.idle(0);
        assertEquals("onPost[0, null]", log.get(2)); // the caller's own listener answers
    }

    /**
     * The notice page opens with the cafe id, the game user id and the video-record flag; the
     * share opens the write page. Two POSTED_ARTICLE broadcasts give one onShare[6, 0, ].
     */
    @Test
    public void naverCafePagesAndPostedShareReportedOnce() {
        AGSManager.getNaverHelper().requestNaverCafe(activity, NaverHelper.OPEN_FORUM_IN_NOTICE, "user7", true, false);
        assertEquals("-1 notice 12345 user7 true", sent("page", "cafeId", "gameUserId", "useVideoRecord"));
        AGSManager.getNaverHelper().requestShare(activity, "Title", "hello", null, null);
        assertEquals("-1 write", sent("page"));
        Intent posted = new Intent("com.naver.glink.android.sdk.action.POSTED_ARTICLE");
        activity.sendBroadcast(posted);
        activity.sendBroadcast(posted);
        Hosts.idle(0);
        assertEquals("[onShare[6, 0, ]]", log.toString());
    }

    /**
     * "Mycard" reads the MyCard database and any other name the OneStore one; the cursor is closed
     * after counting.
     */
    private int rows(String table) {
        Cursor c = table.equals("Mycard") ? new MyCardDBManager(activity).tableSelect(table) : new OneStoreDBManager(activity).tableSelect(table);
        int rows = c.getCount();
        c.close();
        return rows;
    }

    /**
     * Both answers are "success" unless the query asks for REFUSE or AGAIN; the proxy sends the
     * notify requests for the fixed passport host to the local server.
     */
    private void notifyServer() throws IOException {
        System.setProperty("http.proxyPort", String.valueOf(server("success", "success")));
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    /**
     * A MyCard SDK result with returnCode 1 and payResult 3, naming the trade sequence the notify
     * must carry.
     */
    private static Intent myCardAnswer(String facTradeSeq) {
        return new Intent().putExtra("PaySDK_Result", "{\"returnCode\":\"1\",\"payResult\":\"3\",\"facTradeSeq\":\"" + facTradeSeq + "\"}");
    }

    /**
     * Purchase starts with request code 9999 in sandbox. The result is notified by GET with the
     * auth code form-encoded ("AUTH 1" becomes AUTH+1); "success" leads to onDataSubmit[0,
     * eglsOrderId=F1] and an empty table.
     */
    @Test
    public void myCardResultStoredNotifiedReported() throws Exception {
        notifyServer();
        AGSManager.getMyCardHelper().requestPurchase(activity, "AUTH 1");
        assertEquals("9999 AUTH 1 true", sent("authCode", "sandbox"));
        AGSManager.getMyCardHelper().onActivityResult(activity, 9999, Activity.RESULT_OK, myCardAnswer("F1"));
        assertEquals("GET twpassport.vendor.example/paycenter/mycard/notify?authCode=AUTH+1&facTradeSeq=F1 ", requests.poll(10, TimeUnit.SECONDS));
        waitFor(() -> log.size() == 1);
        assertEquals("onDataSubmit[0, eglsOrderId=F1]", log.get(0));
        assertEquals(0, rows("Mycard"));
    }

    @Test
    public void myCardUnfinishedSentAgainAndRefusal() throws Exception {
        notifyServer();
        MyCardHelper myCard = AGSManager.getMyCardHelper();
        // AGAIN makes the first notify fail with 500, reported as onDataSubmit[3, null]; the
        // stored row is sent again with the same query, so both queued requests are equal, and
        // that succeeds.
        myCard.requestPurchase(activity, "AGAIN");
        myCard.onActivityResult(activity, 9999, Activity.RESULT_OK, myCardAnswer("F2"));
        waitFor(() -> log.contains("onDataSubmit[0, eglsOrderId=F2]"));
        assertEquals("onDataSubmit[3, null]", log.get(0)); // sent again from the stored row
        assertEquals(requests.poll(), requests.poll());
        // REFUSE makes the server answer "refused", which gives onDataSubmit[1, null]; the row is
        // still removed.
        myCard.requestPurchase(activity, "REFUSE");
        myCard.onActivityResult(activity, 9999, Activity.RESULT_OK, myCardAnswer("F4"));
        waitFor(() -> log.size() == 3);
        assertEquals("onDataSubmit[1, null]", log.get(2));
        assertEquals(0, rows("Mycard"));
    }

    /** ONE store's billing service; every answer is responseCode 0. */
    private static class Store extends IInAppPurchaseService.Stub {
        /**
         * Records calls in order for assertions; the billing field is what isBillingSupported
         * returns, 0 unless a test changes it.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        int billing;

        public int isBillingSupported(int v, String p) {
            calls.add("isBillingSupported " + v + " " + p);
            return billing;
        }

        public Bundle getProductDetails(int v, String p, String type, Bundle products) {
            return new Bundle();
        }

        /**
         * The purchase intent has action onestore.PAY, which the tests look for in the started
         * activity.
         */
        public Bundle getPurchaseIntent(int v, String p, String id, String name, String type, String payload) {
            calls.add("getPurchaseIntent " + id + " " + name + " " + type + " " + payload);
            Bundle bundle = new Bundle();
            bundle.putParcelable("purchaseIntent", new Intent("onestore.PAY"));
            return bundle;
        }

        /**
         * There is always one unconsumed purchase, TX9 with purchase id P9 and signature SIG9,
         * which the unfinished-purchase check finds.
         */
        public Bundle getPurchases(int v, String p, String type, String continuationKey) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("purchaseDetailList", new ArrayList<>(List.of(purchase("TX9", "P9"))));
            bundle.putStringArrayList("purchaseSignatureList", new ArrayList<>(List.of("SIG9")));
            return bundle;
        }

        public Bundle consumePurchase(int v, String p, String purchaseId) {
            calls.add("consumePurchase " + purchaseId);
            Bundle bundle = new Bundle();
            bundle.putInt("responseCode", 0);
            return bundle;
        }
    }

    /**
     * Purchase data JSON with the order id, a fixed purchase time and the purchase id.
     */
    private static String purchase(String orderId, String purchaseId) {
        return "{\"orderId\":\"" + orderId + "\",\"purchaseTime\":\"1700\",\"purchaseId\":\"" + purchaseId + "\"}";
    }

    /** OneStore as pay channel, its service bound on resume (as the platform resumes). */
    private OneStoreHelperV5 oneStore(Store store) throws IOException {
        // The notify server starts and OneStore becomes the pay channel before initialisation. The
        // billing service is registered with its action filter and binder, so binding reaches this
        // Store; onResume triggers the bind, and the wait lasts until isBillingSupported has been
        // called.
        notifyServer();
        meta().putInt("EGLS_PAY_CHANNEL", 0);
        AGSManager.initSDK(activity);
        ComponentName service = new ComponentName("com.skt.skaf.OA00018282", "com.onestore.extern.iap.InAppPurchaseService");
        String action = "com.onestore.extern.iap.InAppPurchaseService.ACTION";
        shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(service), service, store);
        AGSManager.onResume();
        waitFor(() -> !store.calls.isEmpty());
        return AGSManager.getOneStoreHelper();
    }

    @Test
    public void oneStorePurchaseConsumedStoredNotified() throws Exception {
        Store store = new Store();
        OneStoreHelperV5 oneStore = oneStore(store);
        // The payload is the order id ORD1 and the result comes back under request code 7; the
        // calls show billing version 5 and the game's package.
        oneStore.requestPurchase(activity, "ORD1", "Gems", "gem100", 7);
        assertEquals("onestore.PAY", next().intent.getAction());
        assertEquals("[isBillingSupported 5 com.dorvito.armedheroes.google, getPurchaseIntent gem100 Gems inapp ORD1]", store.calls.toString());

        // A successful result is notified by POST, with the same query as URL and body, reported
        // as onDataSubmit[0, eglsOrderId=ORD1], consumed by purchase id P1 and removed from the
        // table.
        oneStore.onActivityResult(activity, 7, Activity.RESULT_OK, new Intent().putExtra("responseCode", 0)
                .putExtra("purchaseData", purchase("TX1", "P1")).putExtra("purchaseSignature", "SIG"));
        String query = "txid=TX1&receipt=SIG&appId=OA00000000&sandbox=true&orderId=ORD1";
        assertEquals("POST twpassport.vendor.example/paycenter/tstore/notify?" + query + " " + query, requests.poll(10, TimeUnit.SECONDS));
        waitFor(() -> log.size() == 1);
        assertEquals("onDataSubmit[0, eglsOrderId=ORD1]", log.get(0));
        assertTrue(store.calls.contains("consumePurchase P1"));
        assertEquals(0, rows("OneStore"));
    }

    @Test
    public void oneStoreUnfinishedCancelAndRefusal() throws Exception {
        Store store = new Store();
        OneStoreHelperV5 oneStore = oneStore(store);
        oneStore.requestPurchase(activity, "ORD9", "Gems", "gem100", 7);
        next();
        // responseCode 1 is a cancel, reported as onDataSubmit[2, null].
        oneStore.onActivityResult(activity, 7, Activity.RESULT_OK, new Intent().putExtra("responseCode", 1));
        assertEquals("[onDataSubmit[2, null]]", log.toString()); // cancelled

        oneStore.checkUnFinishedPurchase(activity); // ORD9 kept: ONE store's unconsumed purchases
        waitFor(() -> log.contains("onDataSubmit[0, eglsOrderId=ORD9]"));
        // The report names ORD9 while the notify carries the store's purchase TX9 with signature
        // SIG9.
        assertTrue(requests.poll().contains("tstore/notify?txid=TX9&receipt=SIG9")); // consumed, then notified
        // REFUSE8 gets "refused", reported as code 1 with its txid; the row is then deleted, which
        // happens in the background, hence the wait.
        oneStore.consumePurchase(activity, new JSONObject(purchase("REFUSE8", "P8")), "SIG8");
        waitFor(() -> log.stream().anyMatch(l -> l.startsWith("onDataSubmit[1, ") && l.contains("txid=REFUSE8")));
        waitFor(() -> rows("OneStore") == 0);
    }

    @Test
    public void oneStoreInstallPrompt() throws Exception {
        Store store = new Store();
        // isBillingSupported answers 11, and the helper opens ONE store's download guide page
        // instead of buying.
        store.billing = 11;
        oneStore(store);
        assertEquals("https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp", next().intent.getDataString());
    }

    @Test
    public void serverHostsPerServerType() {
        StringBuilder hosts = new StringBuilder();
        // Server types -1 to 6 are mapped; the shared host suffix becomes a space, so the list
        // reads cn for -1, 0 and 6 and one region for each of 1 to 5.
        for (int type = -1; type <= 6; type++) {
            hosts.append(AGSTools.getDefaultPassportHost(type).replace("passport.vendor.example", " "));
        }
        assertEquals("cn cn tw kr jp us ru cn ", hosts.toString());
    }

    @Test
    public void googleAliPayGashReadinessAndDispose() {
        // Play Services count as available only once the Google packages are installed.
        assertFalse(AGSManager.isGooglePlayServicesAvailable(activity));
        for (String p : "com.google.android.gms com.android.vending com.eg.android.AlipayGphone".split(" ")) {
            install(p);
        }
        meta().putString("gash_cid", "C1");
        // The log is cleared so only this initialisation and destroy are checked; each helper logs
        // checkState with result code 0 under the AGSTester tag.
        ShadowLog.clear();
        AGSManager.initSDK(activity);
        assertTrue(AGSManager.isGooglePlayServicesAvailable(activity));
        AGSManager.onDestroy(); // as the platform does at the end
        String said = ShadowLog.getLogsForTag("AGSTester").toString();
        for (String helper : "GoogleGames GoogleSignIn GooglePlay AliPay Gash".split(" ")) {
            assertTrue(helper, said.contains(helper + "Helper -> checkState():resultCode = 0"));
        }
        assertTrue(said.contains("GooglePlayHelper -> disposeWhenFinished()"));
        assertFalse(said.contains("disconnectAchievement")); // never signed in here
    }
}
