/*
 * Gathers app and device facts into public static fields, which other code such as ApiUtil's
 * common parameters reads. initialize reads the package version, the build model and OS release,
 * the Android ID, a per-install UUID kept in its own preferences file, and the channel code, then
 * stores the application context. Most fields stay null or 0 until initialize has run.
 * getLocalMacAddress works on its own, scanning the network interfaces.
 */
package com.rentafen.anjukelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备和应用信息。使用前先在 Application 启动时调用 {@link #initialize(Context, String)}。
 */
public class PhoneInfo {

    private static final String PREFS_NAME = "phone_info";
    private static final String KEY_UUID = "uuid";
    /**
     * Returned when no wlan hardware address is found.
     */
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    public static Context mOutContext;
    /** 产品线名，如 "a-haozu" */
    public static String AppName;
    public static String AppVer;
    public static int versionCode;
    /** 渠道号 */
    public static String AppPM;
    public static String AppPlatform = "android";
    public static String Model;
    public static String OSVer;
    public static String DeviceID;
    /** 本机安装的唯一标识，首次启动时生成并保存 */
    public static String uuid;

    public static void initialize(Context context, String appName) {
        // Prefers the application context, so the stored mOutContext outlives any Activity passed
        // in.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AppName = appName;
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            AppVer = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // versionCode keeps its previous value (0 before any initialize) when the package
            // lookup fails.
            AppVer = "";
        }
        Model = Build.MODEL;
        OSVer = Build.VERSION.RELEASE;
        DeviceID = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (DeviceID == null) {
            // Normalised so DeviceID is never null after initialize.
            DeviceID = "";
        }
        SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        uuid = sp.getString(KEY_UUID, null);
        // A UUID is generated only when none is stored, so later starts reuse the saved one until
        // the app data is cleared; commit stores it before initialize goes on.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        // versionCode is set above: ChannelCodeUtils reads it when it loads.
        try {
            AppPM = ChannelCodeUtils.loadChannelCode(app);
        } catch (RuntimeException e) {
            // no installed APK to read (sourceDir unset)
            AppPM = "";
        }
        // Assigned after every other field.
        mOutContext = app;
    }

    /**
     * 无线网卡的 MAC 地址，取不到时为 "02:00:00:00:00:00"（不会是 null）
     */
    public static String getLocalMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only interfaces whose name starts with "wlan" and that report a non-empty
                // hardware address count; the first one found is used.
                if (mac == null || mac.length == 0 || !ni.getName().startsWith("wlan")) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two lowercase hex digits joined by colons; for example,
                    // bytes 0x0a and 0xff give "0a:ff".
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Any error ends the scan and falls back to UNKNOWN_MAC.
            e.printStackTrace();
        }
        return UNKNOWN_MAC;
    }
}
