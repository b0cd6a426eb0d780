/*
 * Serializable bean for one entry of the first or other lists in a friend.getFriend reply; its
 * field names, including current_sort with its underscore, match the reply keys that fastjson
 * binds through the setters.
 */
package com.rentafen.anjukelib.api.rentafen.entity;

import java.io.Serializable;

/**
 * 推荐应用
 */
public class Friend implements Serializable {
    private static final long serialVersionUID = 1L;

    private String pic;
    private String name;
    private String url;
    private String current_sort;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCurrent_sort() {
        return current_sort;
    }

    public void setCurrent_sort(String current_sort) {
        this.current_sort = current_sort;
    }
}
