/*
 * Types a keyword into the community search for city 14. It checks that the list stays empty and
 * the no-match message shows, then that the clear button empties the field and hides the message
 * again.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishActivitys.PublishTestBase;

import org.junit.Test;

public class CommunitySearchActivityTest extends PublishTestBase {

	@Test
	public void keywordWithoutMatchSaysSoAndClearingHidesIt() throws Exception {
		CommunitySearchActivity search = show(CommunitySearchActivity.class, new Intent().putExtra("cityid", "14"));
		EditText keyword = (EditText) search.findViewById(R.id.comm_autocomp_et_keyword);
		final ListView rows = (ListView) search.findViewById(R.id.comm_autocomp_lv_list);
		final View none = search.findViewById(R.id.message_text);

		// 滨江花园 is in 上海, not in the city the form asks for.
		keyword.setText("滨江");
		// The search answers later, so the message is polled, and the row count is read only once
		// the message shows.
		waitFor("the no-match message", () -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, rows.getCount());

		search.findViewById(R.id.comm_autocomp_btn_clear).performClick();
		assertEquals("", keyword.getText().toString());
		waitFor("the message to go", () -> none.getVisibility() == View.GONE);
	}
}
