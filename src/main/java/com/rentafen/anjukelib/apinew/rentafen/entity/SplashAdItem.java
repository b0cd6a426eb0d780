/*
 * Describes one period of a welcome ad: welcomeId links it back to the SplashAd id, id and itemId
 * number it, begin and end bound it in time, and data lists the images shown during it.
 */
package com.rentafen.anjukelib.apinew.rentafen.entity;

import java.util.List;

/**
 * 欢迎页广告的一个时段（begin、end 为秒级时间戳），由 DbUtils 保存；data 不入库
 */
public class SplashAdItem {
    private int id;
    private String welcomeId;
    private int itemId;
    /**
     * Kept as a String although it holds a seconds timestamp, so it must be parsed before
     * comparing with the current time; the same applies to end.
     */
    private String begin;
    private String end;
    private List<SplashAdItemData> data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWelcomeId() {
        return welcomeId;
    }

    public void setWelcomeId(String welcomeId) {
        this.welcomeId = welcomeId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public List<SplashAdItemData> getData() {
        return data;
    }

    public void setData(List<SplashAdItemData> data) {
        this.data = data;
    }
}
