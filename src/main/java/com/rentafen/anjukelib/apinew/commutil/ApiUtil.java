/*
 * Builds the common query parameters from PhoneInfo and computes request signatures with MD5Util.
 * getSigGet does the hashing: getSigPost merges two maps and delegates to it, and signParams adds
 * api_key, signs with the URL path and stores the result as sig. Unless PhoneInfo.initialize has
 * run, app, ver and uuid are sent as empty strings.
 */
package com.rentafen.anjukelib.apinew.commutil;

import com.rentafen.android.library.util.HttpUtil;
import com.rentafen.android.library.util.MD5Util;
import com.rentafen.anjukelib.PhoneInfo;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口公共参数与签名。
 * <p>
 * 签名规则（GET）：参数按名字排序后拼成 "k1=v1&k2=v2"（值不编码），
 * sig = MD5(sigUrl + "?" + 排序后的参数串 + apiKey + privateKey)，32 位小写十六进制。
 * 参数的先后顺序不影响签名；路径、apiKey 或私钥不同，签名就不同。
 * <p>
 * POST：body 参数与公共参数合并（同名时公共参数优先）后，按 GET 的规则签名。
 * <p>
 * 方法调用（如 community.autocomplete）用 {@link #signParams}：参数加上 api_key，
 * 以地址的路径为 sigUrl 算出 sig，sig 也作为参数发送。
 */
public class ApiUtil {

    /**
     * 公共参数：qtime（yyyyMMddHHmmss）、app、ver、uuid
     */
    public static HashMap<String, String> getExtraParamsHashMap(String qtime) {
        // A LinkedHashMap keeps qtime, app, ver and uuid in insertion order, so getExtraParams
        // emits them in that order; signing sorts them anyway.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("qtime", qtime);
        params.put("app", PhoneInfo.AppName == null ? "" : PhoneInfo.AppName);
        params.put("ver", PhoneInfo.AppVer == null ? "" : PhoneInfo.AppVer);
        params.put("uuid", PhoneInfo.uuid == null ? "" : PhoneInfo.uuid);
        return params;
    }

    /**
     * 公共参数的查询串（接在 "?" 之后）
     */
    public static String getExtraParams(String qtime) {
        return HttpUtil.encodeParams(getExtraParamsHashMap(qtime));
    }

    public static String getSigGet(HashMap<String, String> allParams, String sigUrl, String apiKey,
            String privateKey) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys in case-sensitive String order (uppercase before lowercase)
        // and leaves the caller's map untouched. For example, {b=2, a=1} becomes "a=1&b=2", so
        // sigUrl "/m" with key K and secret S hashes "/m?a=1&b=2KS".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(allParams).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return MD5Util.Md5(sigUrl + "?" + sb + apiKey + privateKey);
    }

    public static String getSigPost(HashMap<String, String> extraParams, HashMap<String, String> bodyParams,
            String sigUrl, String apiKey, String privateKey) {
        HashMap<String, String> all = new HashMap<String, String>();
        if (bodyParams != null) {
            all.putAll(bodyParams);
        }
        // Added after the body, so common parameters overwrite body parameters of the same name.
        all.putAll(extraParams);
        return getSigGet(all, sigUrl, apiKey, privateKey);
    }

    /**
     * 方法调用的签名参数：原参数 + api_key + sig（以 url 的路径签名）
     */
    public static HashMap<String, String> signParams(String url, Map<String, String> params, String apiKey,
            String privateKey) {
        HashMap<String, String> signed = new HashMap<String, String>();
        if (params != null) {
            signed.putAll(params);
        }
        // api_key is put before signing, so it is part of the signed string and replaces any
        // caller value under that name.
        signed.put("api_key", apiKey);
        // getPath keeps only the path, so a URL ending in /rest/3.0/banner.get?x=1 signs as its
        // path, without scheme, host or query.
        signed.put("sig", getSigGet(signed, URI.create(url).getPath(), apiKey, privateKey));
        return signed;
    }
}
