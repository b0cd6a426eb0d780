/*
 * Describes one ad image within a period; parentId ties it to its SplashAdItem and welcomeId to
 * the whole SplashAd.
 */
package com.rentafen.anjukelib.apinew.rentafen.entity;

/**
 * 时段内的一张广告图（image 为地址，显示时换成本地文件名；duration 为秒），由 DbUtils 保存
 */
public class SplashAdItemData {
    private int id;
    private String welcomeId;
    private int parentId;
    private String image;
    /**
     * A String of seconds; parse it before using it as a display time, e.g. "3" means the image
     * stays three seconds.
     */
    private String duration;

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

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
