/*
 * Builds each action's extras, works out its page and parent page, and hands it with location and
 * user id to the library's logger. currentPage and parentPage are static state shared by every
 * call, and only the openPage path changes them, so a screen's open call has to come before its
 * other actions for their parent to be right. An exception raised while logging is caught and
 * written to the log, not passed to the caller.
 */
package com.rentafen.android.haozu.util;

import android.content.Context;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.UserStatesModel;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.anjukelib.actionlog.ActiongLogUtil;

import java.util.HashMap;

/**
 * Action-code log of the screens, over ActiongLogUtil's queue. The page of a code is its first
 * two digits followed by 0000; "ot" opens a page and makes it the parent of later actions.
 */
public class ActionLogUtil {

	/**
	 * Both start empty, so the first page opened gets an empty parent.
	 */
	private static String currentPage = "";
	private static String parentPage = "";

	public static void setActionEvent(int act) {
		log(act, null);
	}

	public static void setActionEvent_ot(int act) {
		openPage(act, new HashMap<String, Object>());
	}

	public static void setActionEvent_dt(int act) {
		// The dt extra is the current time in milliseconds, as text.
		log(act, extra("dt", String.valueOf(System.currentTimeMillis())));
	}

	public static void setActionEvent_sta(int act, String sta) {
		log(act, extra("sta", sta));
	}

	public static void setActionEvent_ot_sta(int act, String sta) {
		openPage(act, extra("sta", sta));
	}

	public static void setActionEvent_dt_sta(int act, String sta) {
		HashMap<String, Object> extra = extra("sta", sta);
		extra.put("dt", String.valueOf(System.currentTimeMillis()));
		log(act, extra);
	}

	public static void setActionEvent_lo(int act, int pageNum) {
		log(act, extra("lo", String.valueOf(pageNum)));
	}

	public static void setActionEvent_hx_zz(int act, String roomnum, String renttype) {
		HashMap<String, Object> extra = extra("hx", roomnum);
		extra.put("zz", renttype);
		log(act, extra);
	}

	public static void setActionEvent_hx_zz_jjr(int act, String roomnum, String renttype, String from) {
		HashMap<String, Object> extra = extra("hx", roomnum);
		extra.put("zz", renttype);
		extra.put("jjr", from);
		log(act, extra);
	}

	public static void setActionEvent_nub_name(int act, String number, String name) {
		HashMap<String, Object> extra = extra("nub", number);
		extra.put("name", name);
		log(act, extra);
	}

	public static void setActionEvent_vpid_time(int act, String vpid, String time, String osType) {
		HashMap<String, Object> extra = extra("vpid", vpid);
		extra.put("time", time);
		extra.put("ostype", osType);
		log(act, extra);
	}

	/** Uploads the stored action logs. */
	public static void postShareActionNote2Rentafen(Context context) {
		LogUtil.postShare2Rentafen(context);
	}

	/** Lets the queue's thread end once what is queued is stored. */
	public static void onAppExit() {
		ActiongLogUtil.setmStop(true);
	}

	private static void openPage(int act, HashMap<String, Object> extra) {
		String page = pageOf(act);
		// Opening the page already current keeps its parent: opening 120000 then 130000 gives
		// current 130000 and parent 120000, and opening 130000 again changes neither.
		if (!page.equals(currentPage)) {
			parentPage = currentPage;
			currentPage = page;
		}
		extra.put("ot", String.valueOf(System.currentTimeMillis()));
		log(act, extra);
	}

	private static HashMap<String, Object> extra(String key, Object value) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put(key, value);
		return extra;
	}

	private static String pageOf(int act) {
		// Integer division drops the last four digits: 123456 / 10000 = 12, times 10000 gives
		// 120000.
		return String.valueOf(act / 10000 * 10000);
	}

	private static void log(int act, HashMap<String, Object> extra) {
		try {
			if (ActiongLogUtil.ismStop()) {
				// the app was left and opened again in the same process
				ActiongLogUtil.initialize(RentafenApp.getInstance());
			}
			Double lat = HaozuLocationService.libGetLat();
			Double lng = HaozuLocationService.libGetLng();
			String uid = ModelManager.getUserStatesModel().getUserState(UserStatesModel.USER_STATE_UID);
			String page = pageOf(act);
			// An action on the current page reports that page's parent; an action on another page
			// reports the current page as its parent and does not move currentPage.
			String parent = page.equals(currentPage) ? parentPage : currentPage;
			// A null latitude or longitude is sent as 0 and a null uid as empty text.
			ActiongLogUtil.getInstance().setActionEvent(act, lat == null ? 0 : lat.longValue(),
					lng == null ? 0 : lng.longValue(), parent, page, uid == null ? "" : uid, extra);
		} catch (Exception e) {
			// Caught so that logging cannot throw into the screen that called it.
			ToolUtil.log(e);
		}
	}
}
