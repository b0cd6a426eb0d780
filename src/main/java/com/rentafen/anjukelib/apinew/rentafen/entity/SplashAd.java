/*
 * Groups the welcome-page ad periods under one id; each SplashAdItem in items is a time slot with
 * its own list of images.
 */
package com.rentafen.anjukelib.apinew.rentafen.entity;

import java.util.List;

/**
 * 欢迎页广告
 */
public class SplashAd {
    private String id;
    private List<SplashAdItem> items;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<SplashAdItem> getItems() {
        return items;
    }

    public void setItems(List<SplashAdItem> items) {
        this.items = items;
    }
}
