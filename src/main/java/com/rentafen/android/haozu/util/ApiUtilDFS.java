/*
 * Gives the image upload address: the shared host plus /dfs/upload.
 */
package com.rentafen.android.haozu.util;

/**
 * 图片上传地址
 */
public class ApiUtilDFS {

    public static String getApiHost() {
        return HaozuApiUtil.getHost() + "/dfs/upload";
    }
}
