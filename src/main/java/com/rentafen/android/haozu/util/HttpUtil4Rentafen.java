/*
 * Thin signed GET and POST wrappers that pass url and params straight to RentafenApi and return
 * its response text. They declare its RentafenException alongside the transport errors.
 */
package com.rentafen.android.haozu.util;

import com.rentafen.anjukelib.api.rentafen.RentafenApi;
import com.rentafen.anjukelib.api.rentafen.RentafenException;

import org.apache.http.client.ClientProtocolException;

import java.io.IOException;
import java.util.HashMap;

/**
 * 租房接口的签名 GET 与 POST（RentafenApiUtil.getApiHost() + 方法名）；应答不是 JSON 对象时抛 RentafenException
 */
public class HttpUtil4Rentafen {

    public static String getMethodUseSign(String url, HashMap<String, String> params)
            throws ClientProtocolException, IOException, RentafenException {
        return RentafenApi.getMethodUseSign(url, params);
    }

    public static String postMethodUseSign(String url, HashMap<String, String> params)
            throws ClientProtocolException, IOException, RentafenException {
        return RentafenApi.postMethodUseSign(url, params);
    }
}
