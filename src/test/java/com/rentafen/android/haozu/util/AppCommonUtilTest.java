/*
 * Tests three app-wide rules: login state, the favourites badge and reverse geocoding. The login
 * test stores a token, username and password, persists them and calls restartModels between steps,
 * so each isLogin check reads the state as it stands after the models are restarted. Logout must
 * then end the login and leave the stored password empty. The badge test writes a favourites row
 * straight into the database and then marks the favourites as opened.
 */
package com.rentafen.android.haozu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.model.UserStatesModel;

import org.junit.Test;

import java.util.HashMap;

public class AppCommonUtilTest extends JobTestBase {

	@Test
	public void loginLastsAcrossStartsUntilLogout() throws Exception {
		assertFalse(AppCommonUtil.isLogin());
		UserStatesModel states = ModelManager.getUserStatesModel();
		states.setUserState(UserStatesModel.USER_STATE_TOKEN, "token-1");
		states.setUserState(UserStatesModel.USER_STATE_USERNAME, "li");
		states.setUserState(UserStatesModel.USER_STATE_PASSWORD, "secret");
		// The values are persisted before the restart, and the isLogin check after the restart
		// depends on that.
		states.localizeUserStates();

		restartModels();
		assertTrue(AppCommonUtil.isLogin());

		AppCommonUtil.logout();
		restartModels();
		assertFalse(AppCommonUtil.isLogin());
		// After logout the stored password reads back as the empty string, not null.
		assertEquals("", ModelManager.getUserStatesModel().getUserState(UserStatesModel.USER_STATE_PASSWORD));
	}

	@Test
	public void favouritesBadgeShowsWhileFavouritesExistUntilTheyAreOpened() {
		assertFalse(AppCommonUtil.isShowPointOnMyfavor());

		// the start takes the count from the stored favourites
		ContentValues row = new ContentValues();
		row.put("propId", "p1");
		row.put("json", "{\"id\":\"p1\",\"type\":1}");
		row.put("time", "1");
		// The row goes straight into favorite_list of user_data.db; checkIsNeedShowPoint then
		// counts it, so both the favourites badge and the icon badge turn on.
		DbUtil.getWritableDatabase("user_data.db").insert("favorite_list", null, row);
		AppCommonUtil.checkIsNeedShowPoint(RentafenApp.getInstance());
		assertTrue(AppCommonUtil.isShowPointOnMyfavor());
		assertTrue(AppCommonUtil.isNeedShowPointOnIocn());

		// the personal page stores this when the favourites row is tapped
		new SharedPreferencesUtil().saveBoolean("isFirstMyfavor", true);
		// With isFirstMyfavor saved as true, all three badge checks give false even though the
		// favourites row still exists.
		assertFalse(AppCommonUtil.isCanShowPointOnMyfavor());
		assertFalse(AppCommonUtil.isShowPointOnMyfavor());
		assertFalse(AppCommonUtil.isNeedShowPointOnIocn());
	}

	@Test
	public void reverseGeocodeNamesTheNearestBlockOfTheCityData() {
		// Latitude and longitude are passed as strings. A point inside the city data gives the
		// nearest block's formatted_address, while 0.5, 0.5 gives null rather than an empty map.
		HashMap<String, String> address = MapViewUtilsBaidu.getAdressFormBaiduApi("31.2390", "121.5000");
		assertEquals("上海市浦东陆家嘴", address.get("formatted_address"));
		assertNull(MapViewUtilsBaidu.getAdressFormBaiduApi("0.5", "0.5"));
	}
}
