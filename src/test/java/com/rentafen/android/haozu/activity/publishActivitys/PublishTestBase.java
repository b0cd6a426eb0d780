package com.rentafen.android.haozu.activity.publishActivitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.model.entity.PublishData;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** Signed in as tester for each test, and the steps the user takes between the publish screens. */
public abstract class PublishTestBase extends JobTestBase {

	@Before
	public void signInAsTester() throws Exception {
		signIn();
	}

	/** My listing of that id as prop.getList gives it, or null. */
	protected static JSONObject myListing(String propid) throws Exception {
		for (Object row : call("prop.getList", "limit", "100").getJSONArray("data")) {
			JSONObject property = ((JSONObject) row).getJSONObject("property");
			if (propid.equals(property.getString("propid"))) {
				return property;
			}
		}
		return null;
	}

	/** Opens my listings and taps the row of that title: the Intent of the screen it opens. */
	protected static Intent tapInManageList(final String title) {
		final ListView list = (ListView) show(MyPublishManageActivity.class, new Intent()).findViewById(R.id.listview);
		waitFor("the row " + title, () -> {
			for (int i = 0; i < rows(list).size(); i++) {
				if (title.equals(JobTestBase.<PublishData>row(list, i).getTitle())) {
					list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
					return true;
				}
			}
			return false;
		});
		return nextStarted();
	}

	/** The caller goes to the background while the picker runs and gets the picker's result back. */
	protected static void returnResult(ActivityController<? extends Activity> caller, Intent request, Activity picker) {
		caller.pause().stop();
		shadowOf(caller.get()).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		caller.restart().resume();
		idle();
	}
}
