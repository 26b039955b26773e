package com.norlavex.support.utils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP requests. They run on the caller's thread, so call them from a worker thread.
 */
public class NetUtil {

    public interface OnResponseCallback {

        /**
         * @param responseCode the HTTP status, or -1 when the request failed
         * @param body         the response body, or null when the request failed
         * @param message      the HTTP reason phrase, or the error message
         */
        void onResponse(int requestCode, int responseCode, String body, String message);
    }

    public static void doGet(int requestCode, String url, OnResponseCallback callback) {
        request(requestCode, url, "GET", null, callback);
    }

    /**
     * Sends body as the request's JSON content.
     */
    public static void doPost(int requestCode, String url, JSONObject body, OnResponseCallback callback) {
        request(requestCode, url, "POST", body.toString(), callback);
    }

    private static void request(int requestCode, String url, String method, String content, OnResponseCallback callback) {
        int responseCode;
        String body;
        String message;

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);

            if (content != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(content.getBytes(StandardCharsets.UTF_8));
                out.close();
            }

            responseCode = connection.getResponseCode();
            message = connection.getResponseMessage();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = readText(in);

        } catch (IOException e) {
            e.printStackTrace();
            responseCode = -1;
            body = null;
            message = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (callback != null) {
            callback.onResponse(requestCode, responseCode, body, message);
        }
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }

        return new String(FileUtil.readStream(in), StandardCharsets.UTF_8);
    }
}
