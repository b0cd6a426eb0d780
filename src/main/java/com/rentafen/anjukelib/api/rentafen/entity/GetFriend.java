/*
 * Result object of friend.getFriend that fastjson fills with the first and other lists of Friend
 * entries; a list stays null when the reply lacks it.
 */
package com.rentafen.anjukelib.api.rentafen.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * friend.getFriend 的结果：首屏显示的 first 和"更多应用"里的 other
 */
public class GetFriend {
    private List<Friend> first;
    private ArrayList<Friend> other;

    public List<Friend> getFirst() {
        return first;
    }

    public void setFirst(List<Friend> first) {
        this.first = first;
    }

    public List<Friend> getOther() {
        return other;
    }

    public void setOther(ArrayList<Friend> other) {
        this.other = other;
    }
}
