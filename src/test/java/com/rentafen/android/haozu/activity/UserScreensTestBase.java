package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.ListView;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.util.DbUtil;

import java.util.function.IntSupplier;

/** The my-tab, favourites, histories and messages screens, and what the device keeps for them. */
public abstract class UserScreensTestBase extends JobTestBase {

	/** A favourite kept on the device, as the detail page's star stores it. */
	protected static void storeFavourite(String id, String online, long time) {
		ContentValues row = new ContentValues();
		row.put("propId", id);
		row.put("json", "{\"id\":\"" + id + "\",\"type\":2,\"title\":\"房源" + id + "\",\"price\":5000,\"online\":\"" + online + "\"}");
		row.put("time", String.valueOf(time));
		DbUtil.getWritableDatabase("user_data.db").insert("favorite_list", null, row);
	}

	protected static String detailJson(String id) {
		return "{\"property\":{\"id\":\"" + id + "\",\"type\":2,\"title\":\"房源" + id + "\",\"price\":5000}}";
	}

	/** A long press on the first row and the confirm delete it: one row and one stored record are left. */
	protected static void deleteFirstRow(ListView list, IntSupplier stored) {
		list.getOnItemLongClickListener().onItemLongClick(list, list, list.getHeaderViewsCount(), 0);
		idle();
		confirm();
		assertEquals(1, rows(list).size());
		assertEquals(1, stored.getAsInt());
	}

	/** The clear button and the confirm delete all: no row, no stored record, and the empty background. */
	protected static void clearAll(ListView list, int clearButton, int screen, IntSupplier stored) {
		list.getRootView().findViewById(clearButton).performClick();
		confirm();
		assertEquals(0, rows(list).size());
		assertEquals(0, stored.getAsInt());
		assertEquals(R.drawable.a_h_s1, shadowOf(list.getRootView().findViewById(screen).getBackground()).getCreatedFromResId());
	}
}
