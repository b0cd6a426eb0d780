package com.rentafen.android.haozu.activity;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;

import com.rentafen.android.haozu.R;

/**
 * Base of the three search hosts, which show a list child (activityType 0) and a map child (1).
 * The host's list/map button flips between them.
 */
public abstract class BaseActivityGroup extends ActivityGroup {

	protected int activityType = 0;

	public abstract void setActivityView(int activityId);

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		final View switchBtn = findSwitchButton();
		if (switchBtn != null) {
			switchBtn.setSelected(activityType == 1);
			switchBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activityType = 1 - activityType;
					v.setSelected(activityType == 1);
					setActivityView(activityType);
				}
			});
		}
	}

	private View findSwitchButton() {
		int[] ids = { R.id.searchhost_list_map_btn, R.id.autohost_list_map_btn,
				R.id.nearbyhost_list_map_btn };
		for (int id : ids) {
			View v = findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}
}
