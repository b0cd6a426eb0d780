/*
 * Static checks for the debug switch and for whether the device runs Ice Cream Sandwich or newer.
 */
package com.rentafen.android.library.util;

import android.os.Build;

public class DevUtil {

    /**
     * 调试开关：测试面板、调试日志只在调试包中打开，发布包为 false
     */
    private static final boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
