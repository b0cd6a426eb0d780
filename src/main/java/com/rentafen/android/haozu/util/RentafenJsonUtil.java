/*
 * Reads the common status and error fields of API responses with fastjson, and picks a community
 * id from an org.json object.
 */
package com.rentafen.android.haozu.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 接口应答的公共字段："status":"ok"|"error"，出错时 "errorMessage" 为 [{"msg":..}] 的 JSON 串
 */
public class RentafenJsonUtil {

    public static boolean isStatusOk(String json) {
        try {
            JSONObject obj = JSON.parseObject(json);
            // A parse failure counts as not ok, as does any status other than exactly ok.
            return obj != null && "ok".equals(obj.getString("status"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 各条错误信息，以换行分隔；没有时为空串
     */
    public static String getErrorMessage(String json) {
        try {
            String errorMessage = JSON.parseObject(json).getString("errorMessage");
            if (errorMessage == null) {
                return "";
            }
            // A plain string is returned as is. An array such as [{"msg":"a"},{"msg":"b"}] becomes
            // "a\nb".
            if (!errorMessage.trim().startsWith("[")) {
                return errorMessage;
            }
            JSONArray array = JSON.parseArray(errorMessage);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.size(); i++) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(array.getJSONObject(i).getString("msg"));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 小区 id：community_id，没有时取 id
     */
    public static String getCommidId(org.json.JSONObject jsonObject) {
        // When community_id is absent the id field is used. optString gives an empty string if
        // both are missing.
        return jsonObject.optString("community_id", jsonObject.optString("id"));
    }
}
