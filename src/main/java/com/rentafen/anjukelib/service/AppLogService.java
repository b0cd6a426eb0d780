/*
 * Uploads queued logs in a background IntentService. onHandleIntent keeps a city id passed as an
 * extra in a static field that libGetCityId exposes, then runs upload. upload loops over batches
 * until none remain or one fails; it makes network calls, so a direct call must come from a worker
 * thread.
 */
package com.rentafen.anjukelib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.rentafen.anjukelib.api.rentafen.RentafenApi;
import com.rentafen.anjukelib.api.rentafen.ResultData;
import com.rentafen.anjukelib.db.dao.AppLogDao;
import com.rentafen.anjukelib.entity.AppLog;
import com.rentafen.anjukelib.model.AppLogModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上传 AppLogModel 保存的日志：每批最多 100 条，以签名方法 "log.upload"（参数 logs，JSON 数组）
 * 发送，应答 ok 后标记为已上传。启动时可带 "city_id"，之后的日志记这个城市。
 */
public class AppLogService extends IntentService {

    public static final String EXTRA_CITY_ID = "city_id";
    /**
     * Empty until a start passes a city id; static, so it lasts only as long as the process.
     */
    private static String sCityId = "";

    public AppLogService() {
        super("AppLogService");
    }

    /**
     * 启动上传；应用在后台被拉起、系统不许启动服务时跳过，下次启动再传
     */
    public static void start(Context context, String cityId) {
        try {
            context.startService(new Intent(context, AppLogService.class).putExtra(EXTRA_CITY_ID, cityId));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static String libGetCityId() {
        return sCityId;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra keeps the previous city id instead of clearing it, so start with a null
        // cityId changes nothing.
        if (intent != null && intent.getStringExtra(EXTRA_CITY_ID) != null) {
            sCityId = intent.getStringExtra(EXTRA_CITY_ID);
        }
        upload(this);
    }

    /**
     * @return 上传成功的条数
     */
    public static int upload(Context context) {
        AppLogDao dao = new AppLogDao(context);
        int sent = 0;
        ArrayList<AppLog> logs;
        // Takes up to 100 STATUS_NEW rows each pass; the loop ends when none are left, since sent
        // rows no longer match.
        while ((logs = dao.getAppLogByStatus(AppLogModel.STATUS_NEW, 100)) != null && !logs.isEmpty()) {
            // Joins the stored JSON texts as they are into an array, e.g. rows {"a":1} and {"b":2}
            // give [{"a":1},{"b":2}]; each row's data must already be valid JSON.
            StringBuilder json = new StringBuilder("[");
            for (AppLog log : logs) {
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append(log.getData());
            }
            json.append(']');
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("logs", json.toString());
            try {
                String reply = RentafenApi.postMethodUseSign(RentafenApi.getApiHost() + "log.upload", params);
                // A non-ok reply or any exception stops the loop without marking, so the batch is
                // retried on the next upload; without the break the same rows would be fetched
                // again and again.
                if (!new ResultData<Object>(reply).getCommonData().isStatusOk()) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
            for (AppLog log : logs) {
                dao.updateJobStatus(log.getApplog_table_id(), AppLogModel.STATUS_SENT);
            }
            // E.g. 230 queued rows give batches of 100, 100 and 30, and a return of 230 when all
            // succeed.
            sent += logs.size();
        }
        return sent;
    }
}
