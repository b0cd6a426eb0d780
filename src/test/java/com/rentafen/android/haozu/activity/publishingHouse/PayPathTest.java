/*
 * Walks the paid promotion after a publish: package screen, pay-way screen, pay page in a WebView
 * and result screen. It also checks the result screen's numbered error list on its own. For each
 * test, AsyncTasks run on the calling thread, so screens have their data when show returns, and
 * the executor is reset afterwards. The pay page is fetched over HTTP and its first link is
 * followed to reach the result.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.MainPageActivity;
import com.rentafen.android.haozu.activity.publishActivitys.PublishHousesActivity;
import com.rentafen.android.haozu.activity.publishActivitys.PublishTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The paid promotion after publishing: package, pay way, the pay page of the billing stand-in
 * (always unpaid) and the result screen, signed in as tester with a listing of their own.
 */
public class PayPathTest extends PublishTestBase {

	@Before
	public void runTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void resetTasks() {
		ShadowPausedAsyncTask.reset();
	}

	@Test
	public void promotionPaymentEndsUnpaidAndTheResultClosesThePayPath() throws Exception {
		String propid = publish("滨江花园两室 朝南");
		// The package screen shows its success text and a price of 10 as soon as it is shown.
		PayForPopularizeAcitvity packages = show(PayForPopularizeAcitvity.class, packagesIntent(propid));
		assertEquals(View.VISIBLE, packages.findViewById(R.id.success_text).getVisibility());
		assertEquals("10", text(packages, R.id.price));

		packages.findViewById(R.id.submit).performClick();
		PayOfWaysAcitvity ways = show(PayOfWaysAcitvity.class, nextStarted());
		assertEquals("推广房源：滨江花园两室 朝南", text(ways, R.id.pay_ways_house));
		assertEquals("推广套餐：10元 (房源置顶展示7天)", text(ways, R.id.pay_ways_set_meal));

		// The third pay way opens PayActivity, whose page URL must name package 1 and this
		// listing. The rest of the query is left unchecked.
		ways.findViewById(R.id.pay_ways_layout3).performClick();
		PayActivity pay = show(PayActivity.class, nextStarted());
		WebView web = (WebView) pay.findViewById(R.id.web_view);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith(server.origin() + "/pay/?pkgid=1&proid=" + propid + "&"));
		// Handing the WebViewClient the link the page points to makes PayActivity finish and start
		// the result screen with status error.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirectOf(page));
		assertTrue(pay.isFinishing());

		Intent result = nextStarted();
		assertEquals("error", result.getStringExtra("status"));
		PayMenuActivity menu = show(PayMenuActivity.class, result);
		assertEquals("购买失败!\n支付未完成", text(menu, R.id.head_message));

		// The My tab on the result screen selects position 1 of the main page and closes the
		// result, pay-way and package screens together.
		menu.findViewById(R.id.tab_my).performClick();
		assertEquals(1, MainPageActivity.currentPosition);
		assertTrue(menu.isFinishing() && ways.isFinishing() && packages.isFinishing());
	}

	@Test
	public void noPackageIsOfferedForAFlaggedListingOrWithoutBackend() throws Exception {
		PayForPopularizeAcitvity packages = show(PayForPopularizeAcitvity.class, packagesIntent(publish("免中介费 滨江花园")));
		// The listing published with this title gets an empty price, so submit starts nothing. The
		// second part shows the screen with the backend unreachable and expects the failure toast.
		assertEquals("", text(packages, R.id.price));
		packages.findViewById(R.id.submit).performClick();
		assertNothingStarted();

		backendUnreachable();
		show(PayForPopularizeAcitvity.class, packagesIntent("1"));
		assertEquals("请求失败", toast());
	}

	@Test
	public void severalPayErrorsAreNumbered() {
		// errorMsg is a JSON array of msg objects. Two entries are listed below the heading,
		// numbered from 1, each on its own line.
		Intent result = new Intent(app(), PayMenuActivity.class).putExtra("status", "error")
				.putExtra("errorMsg", "[{\"msg\":\"余额不足\"},{\"msg\":\"订单已过期\"}]");
		assertEquals("购买失败!\n1.余额不足\n2.订单已过期", text(show(PayMenuActivity.class, result), R.id.head_message));
	}

	/** The extras PublishHousesActivity gives the package screen after a publish. */
	private static Intent packagesIntent(String propid) {
		// The title is fixed, so the pay-way title check holds only because the first test
		// publishes a listing with this same title.
		return new Intent(app(), PayForPopularizeAcitvity.class).putExtra("propid", propid).putExtra("propTitle", "滨江花园两室 朝南")
				.putExtra("cityid", "11").putExtra("type", "2").putExtra("fromActivity", PublishHousesActivity.class.getName());
	}

	/** Where the pay page sends the browser, as a WebView following its link would go. */
	private static String redirectOf(String page) throws Exception {
		// The \A delimiter matches only at the start of input, so next returns the whole page. The
		// first href is returned, and the assertion fails the test when the page has none.
		try (InputStream in = new URL(page).openStream()) {
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			assertTrue(m.find());
			return m.group(1);
		}
	}
}
