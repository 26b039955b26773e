package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Context;

import com.norlavex.support.components.EglsBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * File, prop-file and SharedPreferences helpers.
 * <p/>
 * A prop file holds text lines "key=value"; blank lines and lines starting with '#' are skipped.
 */
public class FileUtil {

    private static final String SP_NAME = "egls_support";

    /**
     * A path starting with "/" is kept; any other path is taken as relative to
     * EglsBase.externalFileDir.
     */
    public static String absolute(String path) {
        if (path.startsWith("/")) {
            return path;
        }
        return EglsBase.externalFileDir + File.separator + path;
    }

    /**
     * Returns the whole file, or null when it is missing or cannot be read.
     */
    public static byte[] readByteFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }

        try {
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Parses prop text into prop; keys and values are trimmed, existing keys are overwritten.
     */
    public static void loadPropData(byte[] data, HashMap<String, String> prop) {
        String[] lines = new String(data, StandardCharsets.UTF_8).split("\r?\n");
        for (String line : lines) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }

            int index = line.indexOf('=');
            if (index < 0) {
                continue;
            }
            prop.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
        }
    }

    public static void savePropData(String path, HashMap<String, String> prop) {
        savePropFile(new File(path), prop);
    }

    /**
     * Writes prop as "key=value" lines, replacing the file.
     */
    public static void savePropFile(File file, HashMap<String, String> prop) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : prop.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the plain files directly in dir; sub-folders are left alone.
     */
    public static void deleteFileInDir(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static void setSPString(Activity activity, String key, String value) {
        activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getSPString(Activity activity, String key, String def) {
        return activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, def);
    }
}
