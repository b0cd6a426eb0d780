/*
 * Common status, code and message of a reply, filled either by JSON binding through the setters or
 * by the message constructor for a failed request. isStatusOk holds only when status is exactly
 * "ok", and code stays 0 when the reply has none.
 */
package com.rentafen.anjukelib.apinew.commutil.entity;

/**
 * common 接口应答的公共部分：{"status":"ok"|"error","code":..,"message":..}
 */
public class BaseEntity {
    private String status;
    private int code;
    private String message;

    public BaseEntity() {
    }

    /**
     * 请求失败时用异常信息构造
     */
    public BaseEntity(String errorMessage) {
        this.status = "error";
        this.message = errorMessage;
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

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
