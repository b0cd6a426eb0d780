package com.rentafen.android.haozu.activity.publishingHouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.MainPageActivity;
import com.rentafen.android.haozu.activity.publishActivitys.PublishHousesActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.UserStatesModel;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The paid promotion after publishing: package, pay way, the pay page of the billing stand-in
 * (always unpaid) and the result screen, signed in as tester with a listing of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPathTest {
	private static StubServer server;
	private Application app;

	@BeforeClass
	public static void startBackend() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	@Before
	public void signIn() throws Exception {
		System.setProperty("api.host", server.origin());
		app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		JSONObject reply = call("auth.signin", "username", "tester", "password", "123456");
		UserStatesModel states = ModelManager.getUserStatesModel();
		states.setUserState(UserStatesModel.USER_STATE_TOKEN, reply.getString("token"));
		states.setUserState(UserStatesModel.USER_STATE_UID, reply.getString("uid"));
	}

	@After
	public void signOut() {
		AppCommonUtil.logout();
		ShadowPausedAsyncTask.reset();
		MainPageActivity.currentPosition = 0;
	}

	@Test
	public void promotionPaymentEndsUnpaidAndTheResultClosesThePayPath() throws Exception {
		String propid = publish("滨江花园两室 朝南");
		PayForPopularizeAcitvity packages = start(PayForPopularizeAcitvity.class, packagesIntent(propid));
		assertEquals(View.VISIBLE, packages.findViewById(R.id.success_text).getVisibility());
		assertEquals("10", text(packages, R.id.price));

		packages.findViewById(R.id.submit).performClick();
		PayOfWaysAcitvity ways = start(PayOfWaysAcitvity.class, next());
		assertEquals("推广房源：滨江花园两室 朝南", text(ways, R.id.pay_ways_house));
		assertEquals("推广套餐：10元 (房源置顶展示7天)", text(ways, R.id.pay_ways_set_meal));

		ways.findViewById(R.id.pay_ways_layout3).performClick();
		PayActivity pay = start(PayActivity.class, next());
		WebView web = (WebView) pay.findViewById(R.id.web_view);
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith(server.origin() + "/pay/?pkgid=1&proid=" + propid + "&"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirectOf(page));
		assertTrue(pay.isFinishing());

		Intent result = next();
		assertEquals("error", result.getStringExtra("status"));
		PayMenuActivity menu = start(PayMenuActivity.class, result);
		assertEquals("购买失败!\n支付未完成", text(menu, R.id.head_message));

		menu.findViewById(R.id.tab_my).performClick();
		assertEquals(1, MainPageActivity.currentPosition);
		assertTrue(menu.isFinishing() && ways.isFinishing() && packages.isFinishing());
	}

	@Test
	public void noPackageIsOfferedForAFlaggedListingOrWithoutBackend() throws Exception {
		PayForPopularizeAcitvity packages = start(PayForPopularizeAcitvity.class, packagesIntent(publish("免中介费 滨江花园")));
		assertEquals("", text(packages, R.id.price));
		packages.findViewById(R.id.submit).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());

		System.setProperty("api.host", "http://127.0.0.1:1");
		start(PayForPopularizeAcitvity.class, packagesIntent("1"));
		assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void severalPayErrorsAreNumbered() {
		Intent result = new Intent(app, PayMenuActivity.class).putExtra("status", "error")
				.putExtra("errorMsg", "[{\"msg\":\"余额不足\"},{\"msg\":\"订单已过期\"}]");
		assertEquals("购买失败!\n1.余额不足\n2.订单已过期", text(start(PayMenuActivity.class, result), R.id.head_message));
	}

	/** The extras PublishHousesActivity gives the package screen after a publish. */
	private Intent packagesIntent(String propid) {
		return new Intent(app, PayForPopularizeAcitvity.class).putExtra("propid", propid).putExtra("propTitle", "滨江花园两室 朝南")
				.putExtra("cityid", "11").putExtra("type", "2").putExtra("fromActivity", PublishHousesActivity.class.getName());
	}

	/** Publishes a listing in 滨江花园 as the signed-in user, as prop.submit from the publish screen does. */
	private static String publish(String title) throws Exception {
		UserStatesModel states = ModelManager.getUserStatesModel();
		String data = new JSONObject().fluentPut("cityid", "11").fluentPut("commid", "1101").fluentPut("pricenum", "5000")
				.fluentPut("roomnum", "2").fluentPut("hallnum", "1").fluentPut("title", title).toJSONString();
		return call("prop.submit", "token", states.getUserState(UserStatesModel.USER_STATE_TOKEN), "data", data,
				"userid", states.getUserState(UserStatesModel.USER_STATE_UID), "os", "android").getString("propid");
	}

	private static JSONObject call(String method, String... keyValues) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return JSONObject.parseObject(HttpUtil.postMethodUseSign(HaozuApiUtil.getHaozuApiHostNew() + method, params));
	}

	/** Where the pay page sends the browser, as a WebView following its link would go. */
	private static String redirectOf(String page) throws Exception {
		try (InputStream in = new URL(page).openStream()) {
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			assertTrue(m.find());
			return m.group(1);
		}
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
