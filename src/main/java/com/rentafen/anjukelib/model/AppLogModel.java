/*
 * Queues one JSON log string as a not-yet-sent row; AppLogService later reads rows with
 * STATUS_NEW, uploads them and marks them STATUS_SENT.
 */
package com.rentafen.anjukelib.model;

import android.content.Context;

import com.rentafen.anjukelib.db.dao.AppLogDao;
import com.rentafen.anjukelib.entity.AppLog;

public class AppLogModel {

    /** 未上传 */
    public static final int STATUS_NEW = 0;
    /** 已上传 */
    public static final int STATUS_SENT = 1;

    /**
     * 保存一条待上传的日志，AppLogService 之后上传
     */
    public static synchronized void newAppLog(Context context, String json) {
        // The class lock keeps crash and exit saves from inserting at the same time.
        AppLog appLog = new AppLog();
        appLog.setStatus(STATUS_NEW);
        appLog.setData(json);
        new AppLogDao(context).insert(appLog);
    }
}
