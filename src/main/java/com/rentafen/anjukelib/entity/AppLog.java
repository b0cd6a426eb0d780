/*
 * Plain holder for one applog_table row; the field names match the columns applog_table_id, status
 * and data.
 */
package com.rentafen.anjukelib.entity;

/**
 * applog_table 的一行：待上传的一条日志
 */
public class AppLog {
    /**
     * Stays 0 in an AppLog built by AppLogModel.newAppLog, which never sets it.
     */
    private int applog_table_id;
    /**
     * STATUS_NEW or STATUS_SENT from AppLogModel.
     */
    private int status;
    private String data;

    public AppLog() {
    }

    public int getApplog_table_id() {
        return applog_table_id;
    }

    public void setApplog_table_id(int applog_table_id) {
        this.applog_table_id = applog_table_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
