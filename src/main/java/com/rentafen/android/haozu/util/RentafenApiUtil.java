/*
 * Supplies the API host, taken from RentafenApi, and the fixed platform name "android".
 */
package com.rentafen.android.haozu.util;

import com.rentafen.anjukelib.api.rentafen.RentafenApi;

/**
 * 租房接口地址（HttpUtil4Rentafen 调用），方法名直接接在后面
 */
public class RentafenApiUtil {

    public static String getApiHost() {
        return RentafenApi.getApiHost();
    }

    public static String getOS() {
        return "android";
    }
}
