package com.rentafen.android.haozu.util;

import android.content.Context;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.anjukelib.log.AppLogUtil;
import com.rentafen.anjukelib.service.AppLogService;

/**
 * Event log of the screens: each event is stored through AppLogUtil (and reported to the
 * analytics SDK); AppLogService uploads the stored logs.
 */
public class LogUtil {

	private static final AppLogUtil appLogUtil = new AppLogUtil();

	public static void setEvent(Context context, String eventId, String page) {
		appLogUtil.setEvent(context, eventId, page);
	}

	/** The same, with a count (pans, zooms, page number) stored as the event's extra. */
	public static void setEvent(Context context, String eventId, String page, int count) {
		appLogUtil.setEvent(context, eventId, page, String.valueOf(count));
	}

	/** Uploads the stored logs; later logs carry the city the user has chosen. */
	public static void postShare2Rentafen(Context context) {
		String cityId = null;
		try {
			cityId = ModelManager.getSearchModel().getCityId();
		} catch (Exception e) {
		}
		AppLogService.start(context, cityId);
	}

	/** Uploads what is stored before the app closes. */
	public static void onAppExit() {
		postShare2Rentafen(RentafenApp.getInstance());
	}
}
