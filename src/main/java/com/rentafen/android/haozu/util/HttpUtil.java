/*
 * Blocking HTTP helpers for the haozu API that hand every request to the library HttpUtil. They
 * offer an unsigned GET, plus a GET or POST whose parameters first go through ApiUtil.signParams
 * with this app's key pair.
 */
package com.rentafen.android.haozu.util;

import com.rentafen.anjukelib.apinew.commutil.ApiUtil;

import org.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.util.HashMap;

/**
 * 阻塞式请求，返回应答正文。签名的方法调用加上 api_key 和 sig 参数（规则见 ApiUtil）：
 * GET 的参数在查询串里，POST 的参数为表单。
 */
public class HttpUtil {

    /**
     * One header map is shared by every signed POST. It is filled once in the static block below
     * and not changed afterwards, so all calls can pass the same instance.
     */
    private static final HashMap<String, String> FORM_HEADERS = new HashMap<String, String>();

    static {
        FORM_HEADERS.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    }

    public static String getMethod(String url) throws ClientProtocolException, IOException {
        return com.rentafen.android.library.util.HttpUtil.getMethod(url, null, false, null);
    }

    public static String getMethodUseSign(String url, HashMap<String, String> params)
            throws ClientProtocolException, IOException {
        return com.rentafen.android.library.util.HttpUtil.getMethod(url,
                ApiUtil.signParams(url, params, HaozuApiUtil.API_KEY, HaozuApiUtil.PRIVATE_KEY), false, null);
    }

    public static String postMethodUseSign(String url, HashMap<String, String> params)
            throws ClientProtocolException, IOException {
        // The signed parameters are encoded into the body string that the form Content-Type header
        // describes.
        String form = com.rentafen.android.library.util.HttpUtil.encodeParams(
                ApiUtil.signParams(url, params, HaozuApiUtil.API_KEY, HaozuApiUtil.PRIVATE_KEY));
        return com.rentafen.android.library.util.HttpUtil.postMethod(url, form, FORM_HEADERS);
    }
}
