package com.norlavex.manager.components;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.norlavex.manager.bean.AGMPropUser;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Device, file and system helpers. Where no Activity is passed, EglsBase.gameActivity is used.
 */
public class AGMSystem {

    /**
     * The engine library ships as this asset and is copied to EglsBase.externalFileDir.
     */
    private static final String LIB_NAME = "libgame.so";
    private static final long MB = 1024 * 1024;

    /********** Screen **********/

    public static void setImmersiveSticky(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(AGMBase.VISIBILITY_FULLSCREEN);
    }

    /********** Files and libraries **********/

    /**
     * The assets must be released while version.prop does not hold a version of 1 or more.
     */
    public static boolean isNeedRelease(Activity activity) {
        return getSDVersionCode() < 1;
    }

    /**
     * Copies the asset "game.prop" over the one in EglsBase.externalFileDir.
     */
    public static void resetGamePropFile() {
        try {
            copyAssets(new File(EglsBase.externalFileDir, "game.prop"), "game.prop");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes everything under dir except the file user.prop at its top.
     */
    public static void cleanDirWithoutUserProp(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.getName().equals("user.prop")) {
                delete(file);
            }
        }
    }

    /**
     * Copies the asset name, or with partCount above 1 the assets name.0 .. name.(partCount-1)
     * joined in that order, to EglsBase.externalFileDir/name. Up to retryTimes attempts are made;
     * the last failure is thrown as a RuntimeException.
     */
    public static void copyAssetsFileToExternalFileDir(String name, int partCount, int retryTimes) {
        String[] assetNames;
        if (partCount <= 1) {
            assetNames = new String[]{name};
        } else {
            assetNames = new String[partCount];
            for (int i = 0; i < partCount; i++) {
                assetNames[i] = name + "." + i;
            }
        }

        File dest = new File(EglsBase.externalFileDir, name);
        int attempt = 0;
        while (true) {
            try {
                copyAssets(dest, assetNames);
                return;
            } catch (IOException e) {
                attempt++;
                if (attempt >= retryTimes) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * The int "version" of EglsBase.externalFileDir/version.prop; 0 if the file is missing or the
     * value is not a number.
     */
    public static int getSDVersionCode() {
        byte[] data = FileUtil.readByteFromFile(EglsBase.externalFileDir + File.separator + "version.prop");
        if (data == null) {
            return 0;
        }

        HashMap<String, String> prop = new HashMap<String, String>();
        FileUtil.loadPropData(data, prop);
        try {
            return Integer.parseInt(prop.get("version"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Copies the asset libgame.so into EglsBase.externalFileDir; true if the copy is there and not
     * empty.
     */
    public static boolean buildSharedLibrary() throws IOException {
        File lib = new File(EglsBase.externalFileDir, LIB_NAME);
        copyAssets(lib, LIB_NAME);
        return lib.isFile() && lib.length() > 0;
    }

    /**
     * Loads the library copied by buildSharedLibrary; false if it cannot be linked.
     */
    public static boolean loadSharedLibrary() throws IOException {
        try {
            System.load(new File(EglsBase.externalFileDir, LIB_NAME).getAbsolutePath());
            return true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Usable space of EglsBase.externalFileDir in MB.
     */
    public static long getSDCardAvailableSize() {
        return new File(EglsBase.externalFileDir).getUsableSpace() / MB;
    }

    /********** Sharing **********/

    /**
     * Opens the system share chooser. Mode 0 shares the text only; any other mode shares the image
     * file at absImagePath with the text.
     */
    public static void share(int mode, String dialogTitle, String title, String text, String absImagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (mode == 0) {
            intent.setType("text/plain");
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(absImagePath)));
        }
        EglsBase.gameActivity.startActivity(Intent.createChooser(intent, dialogTitle));
    }

    /********** Device values **********/

    /**
     * A random id made on first use and kept as "macaddr" in user.prop.
     */
    public static String getFreeAccount() {
        AGMPropUser userProp = AGMPropUser.create();
        String account = userProp.getMacAddress();
        if (FormatUtil.isStringBlank(account)) {
            account = UUID.randomUUID().toString();
            userProp.setMacAddress(account);
        }
        return account;
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getPlatformDevice() {
        return Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUniqueNumber() {
        return Settings.Secure.getString(EglsBase.gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "true" when the active network is Wi-Fi, otherwise "false".
     */
    public static String getWifiStateStr(Activity activity) {
        ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        return (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) + "";
    }

    /**
     * Total memory in MB.
     */
    public static long getPlatformTotalMemory(Activity activity) {
        return getMemoryInfo(activity).totalMem / MB;
    }

    /**
     * Available memory in MB.
     */
    public static long getPlatformAvailableMemory(Activity activity) {
        return getMemoryInfo(activity).availMem / MB;
    }

    public static String getPlatformCPU() {
        return Build.HARDWARE;
    }

    /**
     * The CPU's maximum frequency in kHz as the kernel reports it, or "" if unreadable.
     */
    public static String getPlatformCPUMaxFreq() {
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    public static int getPlatformCoreNum() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The GPU's maximum clock in Hz (Adreno), or 0 if unreadable.
     */
    public static long getPlatformGPUMaxFreq() {
        try {
            return Long.parseLong(readLine("/sys/class/kgsl/kgsl-3d0/max_gpuclk"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isRootSystem() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    /********** Other apps **********/

    public static void openURL(String url) {
        EglsBase.gameActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens the download address, so the user fetches and installs the new APK.
     */
    public static void updateApk(String url) {
        openURL(url);
    }

    /**
     * The label of the installed app packageName, or "" if it is not installed.
     */
    public static String getInstalledAppLabel(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Process names of the running apps joined with ","; "" if none.
     */
    public static String getRunningAppInfo(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        StringBuilder sb = new StringBuilder();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(process.processName);
            }
        }
        return sb.toString();
    }

    /**
     * Package names of the installed apps joined with ","; system apps are left out when
     * onlyUserApps is true.
     */
    public static String getInstalledAppInfo(Activity activity, boolean onlyUserApps) {
        List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
        StringBuilder sb = new StringBuilder();
        for (PackageInfo info : packages) {
            if (onlyUserApps && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(info.packageName);
        }
        return sb.toString();
    }

    /********** Private helpers **********/

    private static ActivityManager.MemoryInfo getMemoryInfo(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /**
     * Writes the given assets, one after another, into dest (parent folders are created).
     */
    private static void copyAssets(File dest, String... assetNames) throws IOException {
        dest.getParentFile().mkdirs();
        // written beside dest and renamed over it: a library already loaded from dest is never rewritten
        File part = new File(dest.getPath() + ".part");
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(part)) {
            for (String assetName : assetNames) {
                try (InputStream in = EglsBase.gameActivity.getAssets().open(assetName)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
        if (!part.renameTo(dest)) {
            throw new IOException("cannot rename " + part + " to " + dest);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The first line of a text file, trimmed, or "" if it cannot be read.
     */
    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
