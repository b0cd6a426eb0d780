/*
 * Holds the status string of an API reply; isStatusOk is true only for exactly "ok", so null or
 * any other value counts as failure.
 */
package com.rentafen.anjukelib.api.haozu.entity;

/**
 * 应答的公共状态："status":"ok"|"error"
 */
public class BaseResponse {
    private String status;

    public BaseResponse() {
    }

    public boolean isStatusOk() {
        return "ok".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
