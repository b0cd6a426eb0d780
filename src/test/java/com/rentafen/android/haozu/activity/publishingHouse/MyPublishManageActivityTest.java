/*
 * Opens my listings from the My page and checks the list against listings published for the
 * tester. It covers paging ten rows at a time through the footer, the status label and text of
 * each row, which screen a tap opens, the empty prompt and a failed load. Helpers reach rows
 * through the adapter and add the header count themselves, so index 0 is the first listing, never
 * a header.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.MyHostActivity;
import com.rentafen.android.haozu.activity.publishActivitys.EditDeleteActivity;
import com.rentafen.android.haozu.activity.publishActivitys.EditPopularizeActivity;
import com.rentafen.android.haozu.activity.publishActivitys.PublishTestBase;
import com.rentafen.android.haozu.activity.publishActivitys.ToPublishActivity;
import com.rentafen.android.haozu.model.entity.PublishData;

import org.junit.Test;

public class MyPublishManageActivityTest extends PublishTestBase {

	private MyPublishManageActivity openFromMyPage() throws Exception {
		MyHostActivity my = show(MyHostActivity.class, new Intent());
		my.findViewById(R.id.my_publish_container).performClick();
		// The tap on the My page only records the started Intent; show then opens the manage
		// screen from it.
		return show(MyPublishManageActivity.class, nextStarted());
	}

	private static void waitForRows(ListView list, int rows) {
		waitFor(rows + " rows", () -> rows(list).size() == rows);
	}

	private static View rowView(ListView list, int index) {
		// Builds a new row view from the adapter with no view to recycle, so it reflects the
		// adapter's current data even for rows not laid out on screen.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	@Test
	public void listsMyListingsWithStatusLabelsTenAPage() throws Exception {
		// Eleven listings go to the default city, one more than a page of ten. The listing for
		// city 14 and district 1401 must not appear, so the count stops at 11.
		for (int i = 1; i <= 10; i++) {
			publish("滨江花园两房 " + i);
		}
		publish("业主直租免中介费好房");
		publish("14", "1401", "北京的房子不在上海列表");

		MyPublishManageActivity manage = openFromMyPage();
		ListView list = (ListView) manage.findViewById(R.id.listview);
		// The first page holds ten rows and the footer offers to load more.
		waitForRows(list, 10);
		View footer = manage.findViewById(R.id.property_loading);
		assertEquals("点击加载更多", ((TextView) footer).getText().toString());
		// The first listing in a city is free to promote; the later ones wait for payment.
		View free = rowTitled(list, "滨江花园两房 1");
		assertEquals("还可浏览0次", text(free, R.id.browser_time_left_over));
		assertEquals(R.drawable.promotion_0308, label(free));
		View unpaid = rowTitled(list, "滨江花园两房 2");
		assertEquals("还未付费推广", text(unpaid, R.id.browser_time_left_over));
		assertEquals(R.drawable.lab_unpromote, label(unpaid));
		assertEquals("3000元/月", text(unpaid, R.id.house_price));

		((View) footer.getParent().getParent()).performClick();
		// The click goes to the footer text's grandparent, not to the text. The second page then
		// brings in the eleventh row.
		waitForRows(list, 11);
		// Index 10 is the eleventh row: the listing with this title carries the delete label, and
		// the footer now says there is nothing more.
		assertEquals("业主直租免中介费好房", text(rowView(list, 10), R.id.comunity_title));
		assertEquals(R.drawable.lab_delete, label(rowView(list, 10)));
		assertEquals("没有更多房源了", ((TextView) footer).getText().toString());
	}

	@Test
	public void tapOpensTheScreenOfTheListingsStatus() throws Exception {
		// Three listings in different states. The test expects the just-published one at index 0,
		// the promoted one at index 1 and the third at index 2, each opening a different screen.
		String promoted = publish("滨江花园推广中的两房");
		call("prop.pkgFreeOpen", "propid", promoted);
		publish("滨江花园刚发布的两房");
		publish("业主直租免中介费好房");

		MyPublishManageActivity manage = openFromMyPage();
		ListView list = (ListView) manage.findViewById(R.id.listview);
		waitForRows(list, 3);
		assertEquals(ToPublishActivity.class.getName(), tap(list, 0).getComponent().getClassName());
		Intent second = tap(list, 1);
		assertEquals(EditPopularizeActivity.class.getName(), second.getComponent().getClassName());
		// The promotion screen receives the listing as a JSON string in the property extra; it is
		// parsed back here to match the promoted id.
		assertEquals(promoted, JSON.parseObject(second.getStringExtra("property"), PublishData.class).getPropid());
		// A promotion opened just now reports seven days left in the row header.
		assertEquals("距离推广结束还有7天", text(rowView(list, 1), R.id.head_textview));
		assertEquals(EditDeleteActivity.class.getName(), tap(list, 2).getComponent().getClassName());
	}

	@Test
	public void noListingsShowsThePromptToPublishOne() throws Exception {
		MyPublishManageActivity manage = openFromMyPage();
		final View none = manage.findViewById(R.id.none_house_layout);
		// With no listings the empty prompt shows, and its publish button starts
		// PublishHousesActivity.
		waitFor("the empty prompt", () -> none.getVisibility() == View.VISIBLE);
		manage.findViewById(R.id.publish_house).performClick();
		assertEquals(com.rentafen.android.haozu.activity.publishActivitys.PublishHousesActivity.class.getName(),
				nextStarted().getComponent().getClassName());
	}

	@Test
	public void unreachableBackendOffersARetryInTheFooter() throws Exception {
		// With the backend unreachable, the footer becomes a retry and a toast explains. The empty
		// prompt stays hidden, so a failure is not shown as having no listings.
		backendUnreachable();
		MyPublishManageActivity manage = openFromMyPage();
		final TextView footer = (TextView) manage.findViewById(R.id.property_loading);
		waitFor("the failed load", () -> "网络连接失败，点击重试".equals(footer.getText().toString()));
		assertEquals("网络不可用，请稍后再试", toast());
		assertEquals(View.GONE, manage.findViewById(R.id.none_house_layout).getVisibility());
	}

	/**
	 * Finds a row by its title rather than by position, and fails the test when no row matches.
	 */
	private static View rowTitled(ListView list, String title) {
		for (int i = 0; i < rows(list).size(); i++) {
			if (title.equals(text(rowView(list, i), R.id.comunity_title))) {
				return rowView(list, i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static Intent tap(ListView list, int index) {
		// The click position counts headers, and rowView adds them on its own, so callers pass a
		// header-free index.
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(rowView(list, index), position, 0);
		return nextStarted();
	}

	private static int label(View row) {
		// Identifies the status label by the drawable resource its background was created from, as
		// recorded by Robolectric's shadow.
		return shadowOf(row.findViewById(R.id.publish_station).getBackground()).getCreatedFromResId();
	}
}
