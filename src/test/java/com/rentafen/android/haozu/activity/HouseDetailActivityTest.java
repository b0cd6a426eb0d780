/*
 * Drives the listing detail screen end to end under Robolectric. Each test builds the screen from
 * a listing taken from the backend's first page. It then clicks the screen's controls and checks
 * the screens, intents, preferences and server state that follow. detailJson and open are public
 * static helpers that fetch the listing live on every call, and onServer reads the favourite list
 * back from the backend. Only the star test signs in before it opens the screen.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.DetailMapActivity;
import com.rentafen.android.haozu.activity.map.baidu.DetailRouteActivity;
import com.rentafen.android.haozu.model.FavoriteHouseModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.model.entity.ZuFangList;
import com.rentafen.android.haozu.util.DateUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.MyGallery;
import com.rentafen.zufang.api.utils.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

public class HouseDetailActivityTest extends JobTestBase {

	/** The "detailJson" the home list hands on for a listing of the city's newest (as LookHouseActivity builds it). */
	public static String detailJson(String propId) {
		// The first two characters of the id serve as the city id, so "110002" asks for city "11".
		// Only the first page of 15 is searched, so a listing past that page ends in the
		// AssertionError below.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", propId.substring(0, 2));
		params.put("offset", "0");
		params.put("limit", "15");
		String rsp = ApiClient.getRestRentafenApiV5().getRentListHistroy(params);
		// The response's "results" member is itself a JSON string, so it is parsed a second time
		// into the list.
		ZuFangList list = JSON.parseObject(JSONObject.parseObject(rsp).getString("results"), ZuFangList.class);
		for (Property p : list.getProperties()) {
			if (p.getId().equals(propId)) {
				// Only the matched property is wrapped under a "property" key. The broken-listing
				// test shows that the screen closes itself when that key is missing.
				return "{\"property\":" + JSON.toJSONString(p) + "}";
			}
		}
		throw new AssertionError("no listing " + propId);
	}

	public static HouseDetailActivity open(String propId) {
		// The "bp" extra is 110000, the same value the home list passes, as LookHouseActivityTest
		// checks.
		Intent intent = new Intent(app(), HouseDetailActivity.class);
		intent.putExtra("detailJson", detailJson(propId));
		intent.putExtra("bp", "110000");
		return show(HouseDetailActivity.class, intent);
	}

	private static boolean onServer(String propId) throws Exception {
		// This is a plain text search of the serialized answer for "id":"<propId>", so any object
		// in the answer carrying that id counts.
		return call("favorite.getList").toJSONString().contains("\"id\":\"" + propId + "\"");
	}

	@Test
	public void showsTheListingAndTheStarKeepsItLocallyAndOnTheServer() throws Exception {
		// Sign-in comes first because the star's effect is checked on the server's favourite list
		// as well as locally.
		signIn();
		final HouseDetailActivity detail = open("110002");
		JSONObject property = JSONObject.parseObject(detailJson("110002")).getJSONObject("property");
		assertEquals(property.getString("title"), text(detail, R.id.prop_title));
		assertEquals(property.getJSONObject("landlord").getString("mobile"), text(detail, R.id.for_pic_broker_tel1));
		assertEquals(property.getJSONObject("community").getString("name"), text(detail, R.id.prop_community));

		final FavoriteHouseModel favourites = new FavoriteHouseModel(detail);
		detail.findViewById(R.id.btfavorite).performClick();
		// Each click toggles the star. waitFor needs both the local record and the server list to
		// agree, so a change that reaches only one side keeps the test waiting.
		waitFor("the star kept", () -> favourites.isFavoriteHouse("110002") && onServer("110002"));
		detail.findViewById(R.id.btfavorite).performClick();
		waitFor("the star dropped", () -> !favourites.isFavoriteHouse("110002") && !onServer("110002"));
	}

	@Test
	public void callDialsTheLandlordAndRecordsTheCall() throws Exception {
		HouseDetailActivity detail = open("110002");
		String phone = text(detail, R.id.for_pic_broker_tel1);
		detail.findViewById(R.id.calltel).performClick();
		// The call button asks first. confirm() accepts that prompt, and only then is the dial
		// intent expected.
		confirm();

		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone, dial.getDataString());
		SharedPreferencesUtil prefs = new SharedPreferencesUtil();
		assertEquals(phone, prefs.getString("call_phone_number"));
		assertEquals("110002", prefs.getString("call_property_id"));
		assertNotNull(DateUtil.string2Cal(prefs.getString("call_broker_datetime")));
		// getBoolean is given true as its default here, so reading false proves the flag was
		// written as false rather than left unset.
		assertFalse(prefs.getBoolean("call_has_send_valid_log", true));
		waitFor("the call history", () -> ModelManager.getMyModel().isBrokerHistoryExist("110002"));
	}

	@Test
	public void messageGoesToTheLandlordAndTheServersRefusalIsShown() throws Exception {
		HouseDetailActivity detail = open("110002");
		detail.findViewById(R.id.broker_info_text).performClick();
		Intent intent = nextStarted();
		assertEquals(SendSmsActivity.class.getName(), intent.getComponent().getClassName());
		final SendSmsActivity sms = show(SendSmsActivity.class, intent);
		assertEquals(text(detail, R.id.prop_title), text(sms, R.id.title));

		((EditText) sms.findViewById(R.id.send_sms_title_edit)).setText("周末能看房吗");
		((EditText) sms.findViewById(R.id.send_sms_edit_phone_number)).setText("23456789012");
		// The first number is refused. The screen must stay open and show the refusal in a showing
		// MyDialog, whose message is then read.
		sms.findViewById(R.id.send_sms_button).performClick();
		waitFor("the refusal", () -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			return shown instanceof MyDialog && shown.isShowing();
		});
		assertEquals("请输入正确的手机号码", dialogMessage());

		((EditText) sms.findViewById(R.id.send_sms_edit_phone_number)).setText("13800138000");
		// With a number that is accepted, the screen finishes and a toast reports success.
		sms.findViewById(R.id.send_sms_button).performClick();
		waitFor("the screen to close", () -> sms.isFinishing());
		assertEquals("短信发送成功", toast());
	}

	@Test
	public void shareOpensTheSmsComposerWithTheShortUrl() throws Exception {
		HouseDetailActivity detail = open("110002");
		detail.findViewById(R.id.share).performClick();
		// The message row is tapped straight from the latest dialog without any waiting, so the
		// share chooser must be showing as soon as the click returns.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_property_message).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("我在") && body.contains(text(detail, R.id.prop_title)));
		// Besides the title, the body must carry a link on the backend's own origin under /s/.
		assertTrue(body, body.contains(server.origin() + "/s/"));
	}

	@Test
	public void shareFailsWithoutANetworkAndABrokenListingClosesTheScreen() throws Exception {
		HouseDetailActivity detail = open("110002");
		// Going offline after the screen has opened keeps the detail loaded while the share
		// request fails.
		offline();
		detail.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_property_message).performClick();
		waitFor("the failure", () -> "分享失败".equals(toast()));
		assertNothingStarted();

		Intent broken = new Intent(app(), HouseDetailActivity.class);
		// The JSON here has no "property" key. Building the screen through setup() is enough to
		// show that it finishes itself during creation.
		broken.putExtra("detailJson", "{\"prop\":1}");
		assertTrue(Robolectric.buildActivity(HouseDetailActivity.class, broken).setup().get().isFinishing());
	}

	@Test
	public void recommendationsShowAndMoreListsThemAndATapOpensOne() throws Exception {
		final HouseDetailActivity detail = open("110002");
		final LinearLayout rows = (LinearLayout) detail.findViewById(R.id.house_detail_ll_recommend);
		waitFor("the recommendations", () -> rows.getChildCount() > 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.house_detail_rl_recommend_more).getVisibility());
		detail.findViewById(R.id.house_detail_rl_recommend_more).performClick();
		RecommendListActivity list = show(RecommendListActivity.class, nextStarted());
		final ListView view = (ListView) list.findViewById(R.id.recommendlist);
		waitFor("the recommended list", () -> !rows(view).isEmpty());
		Property shown = row(view, 0);
		assertTrue(shownTexts(view).contains(shown.getTitle()));
		// ListView positions count header views first, so clicking at getHeaderViewsCount() picks
		// the first data row, the same one read as row 0.
		shadowOf(view).performItemClick(view.getHeaderViewsCount());
		Intent next = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(shown.getTitle(), text(show(HouseDetailActivity.class, next), R.id.prop_title));
	}

	@Test
	public void communityOpensItsPageThenItsMapThenTheRoute() throws Exception {
		HouseDetailActivity detail = open("110002");
		detail.findViewById(R.id.rl_community).performClick();
		XiaoQuDetailActivity community = show(XiaoQuDetailActivity.class, nextStarted());
		assertEquals(text(detail, R.id.prop_community), text(community, R.id.xiaoqu_text));

		community.findViewById(R.id.layout_map).performClick();
		DetailMapActivity map = show(DetailMapActivity.class, nextStarted());
		// The permission is granted before the route button is pressed, and the location is
		// simulated after it, so the route is searched from that fix.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		map.findViewById(R.id.look_route_button).performClick();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		final View summary = map.findViewById(R.id.metro_route);
		waitFor("the route summary", () -> summary.getVisibility() == View.VISIBLE);
		assertEquals("交通路线", text(map, R.id.title));
		assertTrue(text(map, R.id.metro_content).contains("公里/"));

		summary.performClick();
		DetailRouteActivity route = show(DetailRouteActivity.class, nextStarted());
		List<String> rows = shownTexts(route.findViewById(R.id.route_detail_layout));
		// The route detail ends with the community's name, and the row just before it is the final
		// walking step.
		assertEquals(text(detail, R.id.prop_community), rows.get(rows.size() - 1));
		assertTrue(rows.toString(), rows.get(rows.size() - 2).startsWith("最后再步行"));
	}

	@Test
	public void aPhotoOpensTheBigPicturesAtItsIndex() throws Exception {
		HouseDetailActivity detail = open("110002");
		MyGallery gallery = (MyGallery) detail.findViewById(R.id.gallery);
		int count = JSONObject.parseObject(detailJson("110002")).getJSONObject("property").getJSONArray("photos").size();
		assertTrue(count > 1);
		// The position is five times the photo count plus one, for example 21 with four photos.
		// The expected title names photo 2, so positions are mapped back onto the photos modulo
		// their count.
		gallery.performItemClick(null, count * 5 + 1, 0);
		BigPicViewActivity big = show(BigPicViewActivity.class, nextStarted());
		assertEquals("房源照片 2/" + count, text(big, R.id.activity_bigpic_title));
	}
}
