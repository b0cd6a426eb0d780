/*
 * Builds JSON log records holding device, app, city, IP, network and timestamp fields, then adds
 * an event name and page. Each record goes to a LogTask on LibAsyncTask.SERIAL_EXECUTOR, which
 * stores the JSON text through AppLogModel.newAppLog and reports the name and page to
 * MobclickAgent. Subclasses can override getRelatedInfoJsonObj to add fields to every record.
 */
package com.rentafen.anjukelib.log;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.library.override.LibAsyncTask;
import com.rentafen.android.library.util.NetworkUtil;
import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.anjukelib.model.AppLogModel;
import com.rentafen.anjukelib.service.AppLogService;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogUtil {
	/**
	 * 构造log串，异步入库，并调用MobclickAgent.onEvent()
	 * @param context 上下文参数
	 * @param eventId Eventid
	 * @param eventLabel event标签
	 */
	public void setEvent(Context context, String eventId, String eventLabel) {

        // Only a null context or an empty id or label stops the call; a null eventId or eventLabel
        // still goes through.
        if (context == null || "".equals(eventId) || "".equals(eventLabel)) {
			return;
		}
        tmpParams logObj = new tmpParams();
        logObj.context = context;

		JSONObject log = getRelatedInfoJsonObj(context);
		log.put("type", "event");
		log.put("name", eventId);
		log.put("page", eventLabel);
		logObj.logs = log;

		// 启动异步线程做job入库，调用友盟AppLog方法
		new LogTask().executeOnExecutor(LibAsyncTask.SERIAL_EXECUTOR, logObj);

	}

    public void setEvent(Context context, String eventId, String eventLabel, String materials) {
        if (context == null || "".equals(eventId) || "".equals(eventLabel)) {
            return;
        }
        tmpParams logObj = new tmpParams();
        logObj.context = context;
        JSONObject log = getRelatedInfoJsonObj(context);
        log.put("type", "event");
        log.put("name", eventId);
        log.put("page", eventLabel);
        log.put("ext", materials);
        logObj.logs = log;
        // 启动异步线程做job入库，调用友盟AppLog方法
        new LogTask().executeOnExecutor(LibAsyncTask.SERIAL_EXECUTOR, logObj);
    }

	/**
	 * Reported straight to MobclickAgent, with no record stored.
	 */
	public void activityonCreate(Context context) {
		MobclickAgent.onEvent(context, "ActivityonCreate", context.getClass()
				.getName());
	}

	public void activityonResume(Context context) {
		MobclickAgent.onEvent(context, "ActivityonResume", context.getClass()
				.getName());
	}

	public JSONObject getRelatedInfoJsonObj(Context context) {
		JSONObject json = new JSONObject();
		json.put("os", PhoneInfo.Model);
		json.put("ver", PhoneInfo.AppVer);
		json.put("dver", PhoneInfo.OSVer);
		json.put("city_id", AppLogService.libGetCityId());
		json.put("ip", NetworkUtil.getLocalIpAddress());
        json.put("network", NetworkUtil.getNetIsWifiOr3G(context));
        // The timestamp has millisecond precision and uses the device's default time zone.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date dataValue = new Date(System.currentTimeMillis());
        json.put("timestamp", formatter.format(dataValue));
		return json;

	}
    public void jump(Context context,Class<?> aimActivity){
        String ref = context.getClass().getSimpleName();
        String cur = aimActivity.getSimpleName();
        tmpParams logObj = new tmpParams();
        logObj.context = context;

        JSONObject log = getRelatedInfoJsonObj(context);
        log.put("type", "log");
        log.put("name","页面跳转");
        // The page is written as "ReferrerActivity->TargetActivity", taken from simple class
        // names.
        log.put("page", ref+"->"+cur);
        log.put("ref", ref);
        log.put("cur", cur);
        log.put("id", null);
        logObj.logs = log;

        // 启动异步线程做job入库，调用友盟AppLog方法
        new LogTask().executeOnExecutor(LibAsyncTask.SERIAL_EXECUTOR, logObj);
    }
	// -----------------------------------------------------------------------------
	// ---------------------------------------Inner Class---------------------------
	// -----------------------------------------------------------------------------
	private class tmpParams {
		public Context context;
		public JSONObject logs;
	}

	// 异步任务
    private class LogTask extends LibAsyncTask<tmpParams, Void, Void> {
        @Override
        protected Void doInBackground(tmpParams... log) {
			tmpParams logObj = log[0];
			// The record is stored before the context check below runs.
			AppLogModel.newAppLog(logObj.context, logObj.logs.toJSONString());

			if (logObj.context != null) {
				// The record's "name" and "page" become the analytics event id and label.
				MobclickAgent.onEvent(logObj.context,
						logObj.logs.getString("name"),
						logObj.logs.getString("page"));
			}
			return null;
        }

    }
}
