/*
 * Bean for a banner block: a visibility flag, the hours to stay hidden after being closed, a size
 * and its items, all filled through the setters. Unset numbers stay 0 and items stays null, so a
 * reply without visible reads as 0 rather than 1. hiddenHour is a float, so fractions such as 0.5
 * hours fit.
 */
package com.rentafen.anjukelib.apinew.rentafen.entity;

import java.util.List;

public class Banner {
    /** 1 显示 */
    private int visible;
    /** 关闭后隐藏的小时数 */
    private float hiddenHour;
    private int width;
    private int height;
    private List<BannerItem> items;

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public float getHiddenHour() {
        return hiddenHour;
    }

    public void setHiddenHour(float hiddenHour) {
        this.hiddenHour = hiddenHour;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<BannerItem> getItems() {
        return items;
    }

    public void setItems(List<BannerItem> items) {
        this.items = items;
    }
}
