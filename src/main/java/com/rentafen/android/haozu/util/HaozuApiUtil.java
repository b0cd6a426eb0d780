/*
 * Builds service URLs from a host read from the api.host system property on every call, falling
 * back to a built-in default. The rest and api paths carry version strings held in static fields;
 * a setter changes them for every later URL, and the setDefault methods restore them. With the
 * defaults, getApiHostNew gives the host plus /haozu/rest/3.0/ and getHaozuApiHostNew the host
 * plus /haozu/api/1.0/.
 */
package com.rentafen.android.haozu.util;

/**
 * 租房接口地址。方法名直接接在地址后面，如 getApiHostNew() + "community.autocomplete"。
 * 服务地址取自系统属性 api.host；接口版本可由调试开关切换。
 */
public class HaozuApiUtil {

    static final String API_KEY = "YOUR_API_KEY";
    static final String PRIVATE_KEY = "YOUR_API_SECRET";

    private static final String DEFAULT_VERSION = "3.0";
    private static final String DEFAULT_NEW_VERSION = "1.0";
    private static String version = DEFAULT_VERSION;
    private static String newVersion = DEFAULT_NEW_VERSION;

    static String getHost() {
        return System.getProperty("api.host", "https://api.housing.example");
    }

    /** 找房接口 */
    public static String getApiHostNew() {
        return getHost() + "/haozu/rest/" + version + "/";
    }

    /** 用户、发布和短信接口 */
    public static String getHaozuApiHostNew() {
        return getHost() + "/haozu/api/" + newVersion + "/";
    }

    /** 支付页，参数以 "?" 接在后面 */
    public static String getHaozuPayApi() {
        return getHost() + "/pay/";
    }

    public static void setVersion(String v) {
        // Takes effect for every later getApiHostNew call, on any thread.
        version = v;
    }

    public static void setDefaultVersion() {
        version = DEFAULT_VERSION;
    }

    public static void setNewVersion(String v) {
        newVersion = v;
    }

    public static void setDefaultNewVersion() {
        newVersion = DEFAULT_NEW_VERSION;
    }
}
