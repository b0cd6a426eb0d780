/*
 * Sends signed GET and POST calls to the 2.0 REST API and turns friend.getFriend replies into
 * ResultData. Both senders add api_key and sig through ApiUtil.signParams with this class's fixed
 * key pair, send through HttpUtil, and pass the reply to checkReply. friendGetFriend then reads
 * the status and parses the result object into GetFriend only when the status is ok.
 */
package com.rentafen.anjukelib.api.rentafen;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.library.util.HttpUtil;
import com.rentafen.anjukelib.api.rentafen.entity.GetFriend;
import com.rentafen.anjukelib.apinew.commutil.ApiUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * 租房接口（签名方法调用，签名规则见 ApiUtil）。地址取自系统属性 api.host。
 */
public class RentafenApi {

    private static final String API_KEY = "YOUR_API_KEY";
    private static final String PRIVATE_KEY = "YOUR_API_SECRET";
    /**
     * Shared by every POST: the signed parameters go out as a form body, so the content type is
     * set here rather than by callers.
     */
    private static final HashMap<String, String> FORM_HEADERS = new HashMap<String, String>();

    static {
        FORM_HEADERS.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    }

    /**
     * 方法名接在后面，如 getApiHost() + "location.getCity"
     */
    public static String getApiHost() {
        return System.getProperty("api.host", "https://api.housing.example") + "/rentafen/rest/2.0/";
    }

    public static String getMethodUseSign(String url, HashMap<String, String> params)
            throws IOException, RentafenException {
        // Signed GETs ask for no gzip and send no extra headers.
        return checkReply(HttpUtil.getMethod(url, ApiUtil.signParams(url, params, API_KEY, PRIVATE_KEY), false, null));
    }

    public static String postMethodUseSign(String url, HashMap<String, String> params)
            throws IOException, RentafenException {
        // The sig covers the raw parameter values, while the body carries them URL-encoded.
        String form = HttpUtil.encodeParams(ApiUtil.signParams(url, params, API_KEY, PRIVATE_KEY));
        return checkReply(HttpUtil.postMethod(url, form, FORM_HEADERS));
    }

    /**
     * 推荐应用列表，应答 {"status":"ok","result":{"first":[..],"other":[..]}}
     * @param type 应用类型
     * @param os 平台
     * @param promotion 渠道号
     */
    public static ResultData<GetFriend> friendGetFriend(String type, String os, String promotion)
            throws IOException, RentafenException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("os", os);
        params.put("promotion", promotion);
        String reply = getMethodUseSign(getApiHost() + "friend.getFriend", params);
        // ResultData parses the reply once for its status; the result is parsed again from the
        // same string only on success, so after an error getResult stays null.
        ResultData<GetFriend> data = new ResultData<GetFriend>(reply);
        if (data.getCommonData().isStatusOk()) {
            data.setResult(JSON.parseObject(reply).getObject("result", GetFriend.class));
        }
        return data;
    }

    private static String checkReply(String reply) throws RentafenException {
        // Leading whitespace is ignored; a null reply, or one that does not open a JSON object
        // (such as an HTML page or a JSON array), raises RentafenException.
        if (reply == null || !reply.trim().startsWith("{")) {
            throw new RentafenException("bad reply: " + reply);
        }
        return reply;
    }
}
