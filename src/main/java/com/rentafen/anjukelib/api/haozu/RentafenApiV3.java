/*
 * Calls the banner.get method of the 3.0 REST API through a singleton that holds the API key and
 * secret. getBannerResult builds the parameters, has ApiUtil add api_key and sig, sends a GET
 * through HttpUtil and parses the reply into BannerResult with fastjson.
 */
package com.rentafen.anjukelib.api.haozu;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.library.util.HttpUtil;
import com.rentafen.anjukelib.apinew.commutil.ApiUtil;
import com.rentafen.anjukelib.apinew.rentafen.entity.BannerResult;

import java.util.HashMap;

/**
 * 租房 3.0 接口（签名方法调用，签名规则见 ApiUtil）。只有第一次 getInstance 的 key 有效。
 */
public class RentafenApiV3 {

    private static RentafenApiV3 sInstance;
    private final String mApiKey;
    private final String mSecret;

    private RentafenApiV3(String apiKey, String secret) {
        mApiKey = apiKey;
        mSecret = secret;
    }

    public static synchronized RentafenApiV3 getInstance(Context context, String apiKey, String secret) {
        if (sInstance == null) {
            sInstance = new RentafenApiV3(apiKey, secret);
        }
        return sInstance;
    }

    private static String getApiHost() {
        // The host comes from the api.host system property, with a built-in fallback; setting the
        // property moves every call to another server.
        return System.getProperty("api.host", "https://api.housing.example") + "/haozu/rest/3.0/";
    }

    /**
     * 活动 banner 和欢迎页广告（方法 banner.get），网络或解析失败时为 null
     * @param size 图片尺寸 small 或 medium
     */
    public BannerResult getBannerResult(String size) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", size);
        String url = getApiHost() + "banner.get";
        try {
            // ApiUtil signs with the path of this URL, so the method name must already be part of
            // url before signing.
            String reply = HttpUtil.getMethod(url, ApiUtil.signParams(url, params, mApiKey, mSecret), false, null);
            return JSON.parseObject(reply, BannerResult.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
