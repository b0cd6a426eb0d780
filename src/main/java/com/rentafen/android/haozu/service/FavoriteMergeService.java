package com.rentafen.android.haozu.service;

import android.app.IntentService;
import android.content.Intent;

import com.rentafen.android.haozu.model.FavoriteHouseModel;
import com.rentafen.android.haozu.util.AppCommonUtil;

/**
 * Started after login or sign-up: sends the favourites kept on the device to the user's account
 * on the server, then tells the favourites screen to reload.
 */
public class FavoriteMergeService extends IntentService {

	public static final String ACTION_UPLOAD_DONE = "com.rentafen.android.broadcast.upload_done";

	public FavoriteMergeService() {
		super("FavoriteMergeService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (AppCommonUtil.isLogin() && AppCommonUtil.isNetworkAvailable(this)) {
			new FavoriteHouseModel(getApplicationContext()).uploadFavoriteHouse();
		}
		sendBroadcast(new Intent(ACTION_UPLOAD_DONE));
	}
}
