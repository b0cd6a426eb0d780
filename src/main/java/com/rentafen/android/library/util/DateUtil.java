package com.rentafen.android.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * @param millis  毫秒时间戳
     * @param pattern SimpleDateFormat 格式，如 "yyyyMMddHHmmss"
     */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
