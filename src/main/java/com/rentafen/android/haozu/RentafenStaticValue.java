package com.rentafen.android.haozu;

import com.rentafen.android.haozu.activity.LookHouseActivity;
import com.rentafen.android.haozu.activity.NearByListActivity;
import com.rentafen.android.haozu.activity.map.baidu.MapMapActivity;
import com.rentafen.android.haozu.service.HaozuLocationService;

/**
 * Puts the app's static state back to its start values when the main page closes, so that the
 * next start in the same process locates again and shows the screens afresh.
 */
public class RentafenStaticValue {

	public static void resetStaticValue() {
		MapMapActivity.resetStaticValue();
		HaozuLocationService.resetValue();
		NearByListActivity.showDistance = true;
		LookHouseActivity.goodHouseNeedFresh = false;
	}
}
