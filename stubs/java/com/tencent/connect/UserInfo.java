// Stand-in for the QQ SDK's UserInfo: fetches the signed-in user's profile from the QQ open API over HTTP.
//
// getUserInfo: GET <base>/user/get_user_info?access_token=..&oauth_consumer_key=<app id>&openid=.. on a
// background thread, <base> from the Java system property "tencent.api.base" (default https://graph.qq.com).
// The answer is delivered on the main looper: a JSON body -> onComplete(JSONObject); a non-200 status or an
// I/O failure -> onError(UiError(-2, ...)); a body that is not JSON -> onError(UiError(-4, ...)).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UserInfo {

    public static final int ERROR_IO = -2;
    public static final int ERROR_JSON = -4;

    private final QQToken qqToken;

    public UserInfo(Context context, QQToken qqToken) {
        this.qqToken = qqToken;
    }

    public void getUserInfo(final IUiListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String body = null;
                try {
                    String base = System.getProperty("tencent.api.base", "https://graph.qq.com");
                    URL url = new URL(base + "/user/get_user_info?access_token=" + encode(qqToken.getAccessToken())
                            + "&oauth_consumer_key=" + encode(qqToken.getAppId())
                            + "&openid=" + encode(qqToken.getOpenId()));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    try {
                        int status = conn.getResponseCode();
                        if (status != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + status);
                        }
                        body = read(conn.getInputStream());
                    } finally {
                        conn.disconnect();
                    }
                    final JSONObject json = new JSONObject(body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(json);
                        }
                    });
                } catch (IOException e) {
                    deliverError(mainHandler, listener, new UiError(ERROR_IO, e.getMessage(), null));
                } catch (JSONException e) {
                    deliverError(mainHandler, listener, new UiError(ERROR_JSON, e.getMessage(), body));
                }
            }
        }.start();
    }

    private static void deliverError(Handler mainHandler, final IUiListener listener, final UiError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
