/*
 * Wraps one API reply. The constructor reads status and errorMessage into CommonData, and the
 * caller sets the typed result afterwards, as friendGetFriend does.
 */
package com.rentafen.anjukelib.api.rentafen;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 接口应答：公共状态（status、errorMessage）和解析出的结果
 */
public class ResultData<T> {

    private final CommonData commonData = new CommonData();
    private T result;

    public ResultData(String json) {
        try {
            // When parsing yields null, both fields stay null and isStatusOk is false.
            JSONObject obj = JSON.parseObject(json);
            if (obj != null) {
                commonData.status = obj.getString("status");
                commonData.errorMessage = obj.getString("errorMessage");
            }
        } catch (Exception e) {
            // Malformed JSON is recorded as an "error" status with the exception text, so
            // construction does not throw an Exception.
            commonData.status = "error";
            commonData.errorMessage = String.valueOf(e);
        }
    }

    public CommonData getCommonData() {
        return commonData;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * Its fields are set only by ResultData's constructor; outside code can only read them.
     */
    public static class CommonData {
        private String status;
        private String errorMessage;

        public boolean isStatusOk() {
            return "ok".equals(status);
        }

        public String getStatus() {
            return status;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
